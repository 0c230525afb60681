/*
 * Essay save body plus the id of the existing essay to update.
 */
package br.com.raltator.notamil.rest.model;

public class UpdateRedacaoRequestVO extends CreateRedacaoRequestVO {
    public int id;
}
