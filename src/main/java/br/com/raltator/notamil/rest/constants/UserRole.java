/*
 * Two uppercase role-name constants, ADMIN and ALUNO, as plain strings.
 */
package br.com.raltator.notamil.rest.constants;

public class UserRole {
    public static final String ADMIN = "ADMIN";
    public static final String ALUNO = "ALUNO";
}
