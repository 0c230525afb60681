/*
 * Holds one corrector entry; toString() returns nomeApresentacao, so anything printing the item
 * shows that display name.
 */
package br.com.raltator.notamil.model;

public class CorretoresListItem {
    public String nomeApresentacao;
    public int id;
    public Boolean concurso;
    public Boolean enem;
    public String email;

    @Override
    public String toString() {
        String str = "[error:no_name]";

        try {
            str = nomeApresentacao;
        } catch (Exception ex) {
        }

        return str;
    }
}
