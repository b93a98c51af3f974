// Stand-in for Google Play services' Plus AccountApi (not served). A stand-in client holds no
// account, so there is nothing to clear and no name.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Account {

    Account() {
    }

    public void revokeAccessAndDisconnect(GoogleApiClient client) {
        client.disconnect();
    }

    public void clearDefaultAccount(GoogleApiClient client) {
    }

    public String getAccountName(GoogleApiClient client) {
        return null;
    }
}
