// Stand-in for the account API interface of play-services-plus (not served).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {
    /** The signed-in account name, or null when nobody is signed in. */
    String getAccountName(GoogleApiClient client);
}
