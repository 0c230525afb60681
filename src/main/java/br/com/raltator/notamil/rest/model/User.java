/*
 * Local user record kept with Cupboard, which skips fields marked @Ignore. It carries identity,
 * school year, credits and an access token whose expiry is in absolute seconds. Roles are kept as
 * one comma-separated string, and hasRole splits that string the first time it is called.
 */
package br.com.raltator.notamil.rest.model;

import java.util.Arrays;
import java.util.List;

import nl.qbusict.cupboard.annotation.Ignore;

public class User {

    public int id;

    public String email;
    public String nome;
    // comma-separated role names
    public String unparsedRoles;

    public String anoEscolar;
    public int qtdCreditosDisponiveis;
    public String token;
    public long tokenExpirationTime; // timestamp
    public String facebookUserId;

    /**
     * Pairs an access token with its expiry; getToken builds a new one from the current fields on
     * each call.
     */
    public static class Token {
        public String accessToken;
        public long tokenExpirationTime; // timestamp

        public Token(String tokenStr, long expirationTime) {
            this.accessToken = tokenStr;
            this.tokenExpirationTime = expirationTime;
        }
    }

    public static final String ROLE_ALUNO = "aluno";
    public static final String ROLE_ALUNO_CONCURSO = "aluno_concurso";
    public static final String ROLE_ALUNO_FUVEST = "aluno_fuvest";
    public static final String ROLE_ALUNO_ENEM = "aluno_enem";

    private @Ignore List<String> rolesList;

    /**
     * unparsedRoles must be non-null on the first call. The split is on commas alone, with no
     * trimming, so "aluno, aluno_enem" yields " aluno_enem" and hasRole(ROLE_ALUNO_ENEM) is false.
     * The list is cached, so later changes to unparsedRoles are not seen.
     */
    public Boolean hasRole(String role) {
        if (this.rolesList == null) {
            // lets lazy load the roles
            String[] roles = this.unparsedRoles.split(",");
            rolesList = Arrays.asList(roles);
        }
        return rolesList.contains(role);
    }


    public Token getToken() {
        return new Token(this.token, this.tokenExpirationTime);
    }

    /**
     * Expiry is set 5000 seconds before now, so the token is already expired when checked against
     * the current epoch seconds.
     */
    public static Token makeEmptyToken() {
        return new Token("", (System.currentTimeMillis() / 1000) - 5000);
    }
}
