// Stand-in for the Facebook SDK (not served by Maven Central): only what the app calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Nothing to set up: the stand-in signs in through an activity result (see LoginManager).
     */
    public static void sdkInitialize(Context applicationContext) {
    }
}
