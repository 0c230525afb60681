package br.com.raltator.notamil.rest.model;

/**
 * Body of sendRedacao. It is subclassed to add a preferred corrector id.
 */
public class SendRedacaoRequestVO {
    public int id; // id da redação desejada
}
