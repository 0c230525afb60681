/*
 * Result of the candidate-reviewer request for one essay, as an array of list items.
 */
package br.com.raltator.notamil.rest.model;

import br.com.raltator.notamil.model.CorretoresListItem;

public class CorretoresResultVO {
    public CorretoresListItem[] itens;
}
