/*
 * Result of sending an essay for correction: its new status with descriptions, and the student's
 * remaining credits.
 */
package br.com.raltator.notamil.rest.model;

public class SendRedacaoResultVO {
    public int id;
    public String novaSituacao;
    public String descricaoNovaSituacao;
    public String descricaoNovaSituacaoAluno;
    public int qtdCreditosDisponiveis;
}
