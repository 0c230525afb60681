/*
 * Body for email-and-password login, carrying the login and the password.
 */
package br.com.raltator.notamil.rest.model;

public class LoginRequestVO {
    public String login;
    public String senha;
}
