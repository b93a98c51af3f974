// Stand-in for Google Play services' Plus AccountApi (not served). Names as AuthActivity calls them:
// a(client) = revokeAccessAndDisconnect, b(client) = clearDefaultAccount, c(client) = getAccountName.
// A stand-in client holds no account, so there is nothing to clear and no name.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Account {

    Account() {
    }

    /** revokeAccessAndDisconnect */
    public void a(GoogleApiClient client) {
        client.c();
    }

    /** clearDefaultAccount */
    public void b(GoogleApiClient client) {
    }

    /** getAccountName */
    public String c(GoogleApiClient client) {
        return null;
    }
}
