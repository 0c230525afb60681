package br.com.raltator.notamil.rest.model;

/**
 * Result of saving or updating an essay, carrying the essay id.
 */
public class SaveRedacaoResultVO {
    public int id;
}
