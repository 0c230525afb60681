/*
 * Send-for-correction body that also names a preferred reviewer by id.
 */
package br.com.raltator.notamil.rest.model;

public class SendRedacaoWithCorretorRequestVO extends SendRedacaoRequestVO {
    public int idProfessorPreferencial;
}
