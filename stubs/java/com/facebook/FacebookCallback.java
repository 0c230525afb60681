// Stand-in for the Facebook SDK (not served by Maven Central): the sign-in outcome callback.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
