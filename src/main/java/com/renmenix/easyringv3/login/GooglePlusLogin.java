/*
 * Signs a user in through Google Play services with the Plus API and turns the signed-in profile
 * into a UserInfo2. The constructor builds the client with this object as both the connection and
 * the failure listener. Calling connect() therefore leads either to onConnected, which reads the
 * profile and hands it to the callback, or to onConnectionFailed. A failure that has a resolution
 * launches it from the activity with request code 100000001, and a failure without one is reported
 * as an error carrying its error code. A suspended connection is reconnected at once.
 */
package com.renmenix.easyringv3.login;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

public class GooglePlusLogin extends BaseLoginHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    Activity activity;
    GoogleApiClient client;
    final String tag = GooglePlusLogin.class.getName();

    public GooglePlusLogin(Activity activity, BaseLoginHelper.LoginCallback loginCallback) {
        this.activity = activity;
        this.client = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();
        setCallback(loginCallback);
    }

    /**
     * Must run only while the client is connected, which onConnected ensures. The cover and image
     * URLs stay null when the profile has no cover photo or image, and platform is always
     * "google".
     */
    private UserInfo2 buildUserInfo() {
        UserInfo2 userInfo2 = new UserInfo2();
        Person currentPerson = Plus.PeopleApi.getCurrentPerson(this.client);
        userInfo2.accountName = Plus.AccountApi.getAccountName(this.client);
        userInfo2.displayName = currentPerson.getDisplayName();
        userInfo2.platform = "google";
        userInfo2.userId = currentPerson.getId();
        if (currentPerson.hasCover()) {
            Person.Cover cover = currentPerson.getCover();
            if (cover.hasCoverPhoto()) {
                userInfo2.coverUrl = cover.getCoverPhoto().getUrl();
            }
        }
        if (currentPerson.hasImage()) {
            userInfo2.imageUrl = currentPerson.getImage().getUrl();
        }
        return userInfo2;
    }

    /**
     * Starts the sign-in; the result comes back through onConnected or onConnectionFailed.
     */
    public void connect() {
        this.client.connect();
    }

    public void disconnect() {
        // Skips the disconnect call when the client never connected or has already dropped.
        if (this.client.isConnected()) {
            this.client.disconnect();
        }
    }

    @Override // com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
    public void onConnected(Bundle bundle) {
        this.callback.onSuccess(buildUserInfo());
    }

    @Override // com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // let the user resolve the failure; retry the connection if that cannot start
                this.activity.startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), 100000001, null, 0, 0, 0);
                return;
            } catch (IntentSender.SendIntentException e) {
                this.client.connect();
                return;
            }
        }
        String str = "Google Plus Error: " + connectionResult.getErrorCode();
        this.callback.onError(str);
    }

    @Override // com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
    public void onConnectionSuspended(int i) {
        // The cause code is ignored, and each suspension triggers one new connect.
        this.client.connect();
    }
}
