/*
 * Signup body extended with the social provider, preset to FACEBOOK, plus the social token and
 * user id.
 */
package br.com.raltator.notamil.rest.model;

public class SocialSignupRequestVO extends SignupRequestVO {
    public String socialProvider = "FACEBOOK";
    public String socialAccessToken;
    public String idUsuarioRedeSocial;
}
