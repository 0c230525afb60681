// Stand-in for the Facebook SDK (not served by Maven Central): the error handed to onError.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
