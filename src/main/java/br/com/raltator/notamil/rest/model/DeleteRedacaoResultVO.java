/*
 * Result of deleting an essay, carrying only that essay's id.
 */
package br.com.raltator.notamil.rest.model;

public class DeleteRedacaoResultVO {
    public int id;
}
