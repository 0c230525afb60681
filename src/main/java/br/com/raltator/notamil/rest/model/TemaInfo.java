package br.com.raltator.notamil.rest.model;

import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TemaInfo {
    public int id;
    public String descricao;
    public String titulo;
    public String datInclusao;
    public String endImagem;
    public String categoria;
    public Boolean indTemaSemana;
    public ModalidateVO[] modalidades;

    /**
     * Returns null when parsing fails, but a null datInclusao is not caught. The 'UTC' suffix is
     * literal text, so the formatter itself is set to UTC.
     */
    public Date getDatInclusao() {
        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S 'UTC'");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            date = formatter.parse(datInclusao);
        } catch (ParseException ex) {
            Logger.e(ex.getMessage());
        }

        return date;
    }
}
