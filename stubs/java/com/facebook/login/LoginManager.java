// Stand-in for the Facebook SDK (not served by Maven Central). Sign-in is an activity result:
// LoginButton starts an Intent(ACTION_LOGIN) for REQUEST_CODE, and whoever plays Facebook answers
// with RESULT_OK and the EXTRA_* values, RESULT_CANCELED, or EXTRA_ERROR.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    public static final int REQUEST_CODE = 0xface;

    public static final String EXTRA_TOKEN = "com.facebook.stub.TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.stub.USER_ID";
    public static final String EXTRA_NAME = "com.facebook.stub.NAME";
    public static final String EXTRA_EMAIL = "com.facebook.stub.EMAIL";
    public static final String EXTRA_ERROR = "com.facebook.stub.ERROR";

    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
