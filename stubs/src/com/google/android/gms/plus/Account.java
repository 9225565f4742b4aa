// Stand-in for Play services' Plus Account API.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Account {

    Account() {
    }

    public String getAccountName(GoogleApiClient client) {
        return client.getAccount() == null ? null : client.getAccount().optString("email", null);
    }

    public void clearDefaultAccount(GoogleApiClient client) {
        client.clearAccount();
    }
}
