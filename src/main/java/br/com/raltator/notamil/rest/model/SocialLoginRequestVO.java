package br.com.raltator.notamil.rest.model;

/**
 * Body for social login, with the provider preset to FACEBOOK and the access token set by the
 * caller.
 */
public class SocialLoginRequestVO {
    public String socialProvider = "FACEBOOK";
    public String socialAccessToken = "";
}
