// Stand-in for the Facebook SDK (not served by Maven Central): receives the sign-in activity result.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * Returns whether the request code was the sign-in's (LoginManager.REQUEST_CODE).
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
