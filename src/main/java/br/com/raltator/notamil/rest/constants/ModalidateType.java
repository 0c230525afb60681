/*
 * Lowercase student role strings: plain, and with ENEM, CONCURSO or FUVEST suffixes.
 */
package br.com.raltator.notamil.rest.constants;

public class ModalidateType {
    public static final String ROLE_ALUNO = "aluno";
    public static final String ROLE_ALUNO_ENEM = "aluno_enem";
    public static final String ROLE_ALUNO_CONCURSO = "aluno_concurso";
    public static final String ROLE_ALUNO_FUVEST = "aluno_fuvest";
}
