/*
 * Full record of one essay from the get-essay call. It holds the text or body image path, mode,
 * author flags, rewrite links, rating, score and status.
 */
package br.com.raltator.notamil.rest.model;

public class GetRedacaoResultVO {
    public int id;
    public ModalidateVO modalidade;
    public String tipoRedacao;
    public String titulo;
    public int idAluno;
    public boolean ocultaAutor;
    public boolean publicacaoAutorizada;
    public String corpo;
    public String endImagemCorpo;
    public int idRedacaoPai;
    public boolean reescrita;
    public boolean permiteReescrita;
    public int qtdEstrelasAvaliacaoCorrecao;
    public int pontuacao;
    public int idSimulado;
    /**
     * The two dates are kept as the raw strings received and are not parsed here.
     */
    public String datInclusao;
    public String datEnvioCorrecao;
    public String nomeApresentacaoCorretor;
    public String situacao;
}
