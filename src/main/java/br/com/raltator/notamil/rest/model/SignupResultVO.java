/*
 * Signup response whose nested authenticated user is turned into the local User record by
 * toLocalUser.
 */
package br.com.raltator.notamil.rest.model;

public class SignupResultVO {
    public int id;

    public UserInfo authenticatedUser;

    /**
     * Needs authenticatedUser together with its propriedadesPerfil and token to be non-null. The
     * nested user's id is used, not the top-level id. Expiry is the current epoch seconds plus
     * expires_in, the same as at login.
     */
    public User toLocalUser() {
        User user = new User();
        user.id = authenticatedUser.id;
        user.nome = authenticatedUser.nome;
        user.email = authenticatedUser.email;
        user.anoEscolar = authenticatedUser.propriedadesPerfil.anoEscolar;
        user.qtdCreditosDisponiveis = authenticatedUser.propriedadesPerfil.qtdCreditosDisponiveis;

        user.token = authenticatedUser.token.access_token;
        user.tokenExpirationTime = (System.currentTimeMillis()) / 1000;
        user.tokenExpirationTime += authenticatedUser.token.expires_in;

        return user;
    }

    public static class UserInfo {
        public int id;
        public String nome;
        public String email;
        public String apelido;
        public String[] perfis;

        public Propriedades propriedadesPerfil;

        public Token token;
    }

    /**
     * Private types used as public fields of UserInfo, so code outside this class cannot name
     * them.
     */
    private static class Propriedades {
        public String anoEscolar;
        public int qtdCreditosDisponiveis;
    }

    private static class Token {
        public String access_token;
        public int expires_in;
    }
}
