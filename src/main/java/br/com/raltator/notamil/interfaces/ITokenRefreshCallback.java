/*
 * Reports the outcome of a token refresh, one method per result.
 */
package br.com.raltator.notamil.interfaces;

public interface ITokenRefreshCallback {
    public void onRefreshSuccess();
    public void onRefreshFail();
}
