/*
 * Base for login helpers: a subclass reports its result through the LoginCallback set here, either
 * as error text or as a UserInfo2.
 */
package com.renmenix.easyringv3.login;

public abstract class BaseLoginHelper {
    protected LoginCallback callback;

    public interface LoginCallback {
        void onError(String str);

        void onSuccess(UserInfo2 userInfo2);
    }

    public void setCallback(LoginCallback loginCallback) {
        this.callback = loginCallback;
    }
}
