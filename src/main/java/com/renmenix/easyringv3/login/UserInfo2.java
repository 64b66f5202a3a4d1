/*
 * Profile of a signed-in user. The fields are package-private, so login helpers in this package
 * fill them and other code only reads them through the getters. Any field left unset stays null.
 */
package com.renmenix.easyringv3.login;

public class UserInfo2 {
    String accountName;
    String coverUrl;
    String displayName;
    String imageUrl;
    String platform;
    String userId;

    public String getAccountName() {
        return this.accountName;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getUserId() {
        return this.userId;
    }
}
