/*
 * One page of essay themes; unlike the essays page, its first- and last-page flags are boxed and
 * may be null.
 */
package br.com.raltator.notamil.rest.model;

import br.com.raltator.notamil.model.TemaRedacaoListItem;

public class TemasListResultVO {
    public int qtdItensTotal;
    public int qtdItensPagina;
    public int numPagina;
    public int qtdPaginas;
    public Boolean primeira;
    public Boolean ultima;
    public TemaRedacaoListItem[] itens;
}
