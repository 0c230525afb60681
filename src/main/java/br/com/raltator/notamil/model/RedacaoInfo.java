/*
 * Plain data holder for one essay's details. LaudoRequestHandler reads id,
 * nomeApresentacaoCorretor and permiteReescrita from it to fetch and open the essay's report.
 */
package br.com.raltator.notamil.model;

import br.com.raltator.notamil.rest.model.ModalidateVO;

public class RedacaoInfo {
    public int id;
    public int idAluno;
    public int idTema;
    public String titulo;
    public String corpo;
    public String endImagemTema;
    public String nomeApresentacaoCorretor;
    public int qtdEstrelasAvaliacaoCorrecao;
    public String tipoRedacao;
    public String situacao;
    public long datInclusao;
    public String datEnvioCorrecao;
    public int pontuacao;
    public String tituloTema;
    public boolean reescrita;
    public boolean permiteReescrita;
    public ModalidateVO modalidade;
}
