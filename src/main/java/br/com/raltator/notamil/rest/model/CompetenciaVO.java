/*
 * Holds one scored competency of an essay report: its name, order and points, plus criteria that
 * each carry an order and an evaluation with text and an image path.
 */
package br.com.raltator.notamil.rest.model;

public class CompetenciaVO {
    public class Avaliacao {
        public String descricao;
        public String endImagem;
        public int ordem;
    }

    public class QuesitoVO {
        public Avaliacao avaliacao;
        public String nome;
        public int ordem;
    }

    public QuesitoVO[] quesitos;
    public int ordem;
    public int pontuacao;
    public String nome;
}
