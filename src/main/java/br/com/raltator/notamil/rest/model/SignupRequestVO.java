/*
 * Body for account signup, with name, email, password and confirmation, state, city and mode
 * details.
 */
package br.com.raltator.notamil.rest.model;

public class SignupRequestVO {
    public String nome;
    public String email;
    public String senha;
    public String confirmacaoSenha;
    public String uf;
    public String municipio;
    public String modalidade;
    public String detalheModalidade;
}
