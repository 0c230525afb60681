/*
 * Body for saving a new essay; the two flags are boxed Booleans, so they may be left null.
 */
package br.com.raltator.notamil.rest.model;

public class CreateRedacaoRequestVO {
    public int alunoId;
    public int idModalidadeTema;
    public String titulo;
    public Boolean ocultaAutor;
    public Boolean publicacaoAutorizada;
    public String corpo;
    public String tipoRedacao;
}
