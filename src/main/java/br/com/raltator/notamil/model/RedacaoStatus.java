/*
 * String constants for essay status values, each value spelled exactly like its constant name.
 */
package br.com.raltator.notamil.model;

public class RedacaoStatus {
    public static final String EM_DIGITACAO = "EM_DIGITACAO";
    public static final String AGUARDANDO_CORRECAO = "AGUARDANDO_CORRECAO";
    public static final String EM_CORRECAO = "EM_CORRECAO";
    public static final String CORRIGIDA = "CORRIGIDA";
}
