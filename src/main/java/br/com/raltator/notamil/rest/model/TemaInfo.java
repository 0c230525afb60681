package br.com.raltator.notamil.rest.model;

import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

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
     * Returns null when parsing fails, but a null datInclusao is not caught. 'UTC' is matched only
     * as literal text, so the result uses the device's default time zone.
     */
    public Date getDatInclusao() {
        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S 'UTC'");
        try {
            date = formatter.parse(datInclusao);
        } catch (ParseException ex) {
            Logger.e(ex.getMessage());
        }

        return date;
    }
}
