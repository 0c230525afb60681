package br.com.raltator.notamil.rest.model;

/**
 * One essay mode, with its id, name, image path, HTML link and theme.
 */
public class ModalidateVO {
    public int id;
    public String nome;
    public String endImagem;
    public String urlHtml;
    public TemaInfo tema;
}
