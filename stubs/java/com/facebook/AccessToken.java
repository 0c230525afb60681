// Stand-in for the Facebook SDK (not served by Maven Central): the token of the last sign-in.
package com.facebook;

public final class AccessToken {

    /** Set by a successful sign-in, cleared by LoginManager.logOut(). */
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    // The profile the sign-in result carried; the Graph "me" request answers with it.
    final String name;
    final String email;

    AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
