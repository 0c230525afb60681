// Stand-in for the Facebook SDK (not served by Maven Central): the Graph "me" request, answered
// from the profile the last sign-in result carried.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Ignored: the answer always holds id, name and email, each only when the sign-in carried it.
     */
    public void setParameters(Bundle parameters) {
    }

    /**
     * Answers on the main looper. The object is null when the token is no longer the current one
     * (logged out meanwhile).
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                if (accessToken != null && accessToken == AccessToken.getCurrentAccessToken()) {
                    Map<String, String> fields = new HashMap<>();
                    putIfPresent(fields, "id", accessToken.getUserId());
                    putIfPresent(fields, "name", accessToken.name);
                    putIfPresent(fields, "email", accessToken.email);
                    me = new JSONObject(fields);
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private static void putIfPresent(Map<String, String> fields, String key, String value) {
        if (value != null) {
            fields.put(key, value);
        }
    }
}
