/*
 * Login response that toLocalUser turns into the local User record.
 */
package br.com.raltator.notamil.rest.model;

import nl.qbusict.cupboard.annotation.Ignore;

public class LoginResultVO {
    public int id;
    public String email;
    public String nome;
    public String apelido;
    public String facebookUserId;

    public @Ignore String[] roles;

    public @Ignore Propriedades propriedades;
    public @Ignore Token token;

    private static class Propriedades {
        public String anoEscolar;
        public int qtdCreditosDisponiveis;
    }

    private static class Token {
        public String access_token;
        public int expires_in;
    }
    /**
     * Needs non-null propriedades and token, or a NullPointerException results; roles, apelido and
     * facebookUserId are not copied. Expiry is absolute epoch seconds: at 1,700,000,000,000 ms
     * with expires_in 3600, tokenExpirationTime becomes 1,700,003,600.
     */
    public User toLocalUser() {
        User user = new User();
        user.id = id;
        user.nome = nome;
        user.email = email;
        user.anoEscolar = propriedades.anoEscolar;
        user.qtdCreditosDisponiveis = propriedades.qtdCreditosDisponiveis;

        user.token = token.access_token;
        user.tokenExpirationTime = (System.currentTimeMillis()) / 1000;
        user.tokenExpirationTime += token.expires_in;

        return user;
    }
}
