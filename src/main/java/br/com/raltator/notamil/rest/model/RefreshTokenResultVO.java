package br.com.raltator.notamil.rest.model;

/**
 * Access token returned by a generate or refresh call, together with its lifetime.
 */
public class RefreshTokenResultVO {
    public String access_token;
    public int expires_in; // seconds
}
