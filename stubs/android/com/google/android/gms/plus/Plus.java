// Stand-in for Google Play services' Plus entry point (not served). Field names are the ones
// AuthActivity uses: d = SCOPE_PLUS_LOGIN, g = PeopleApi, h = AccountApi.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {

    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API");

    /** SCOPE_PLUS_LOGIN */
    public static final Scope d = new Scope("https://www.googleapis.com/auth/plus.login");

    /** PeopleApi */
    public static final People g = new People();

    /** AccountApi */
    public static final Account h = new Account();

    public static final class PlusOptions {

        PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
