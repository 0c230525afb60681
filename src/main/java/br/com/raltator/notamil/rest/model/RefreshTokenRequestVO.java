package br.com.raltator.notamil.rest.model;

/**
 * Body for a token refresh, carrying the user id and the current token.
 */
public class RefreshTokenRequestVO {
    public int usuarioId;
    public String token;
}
