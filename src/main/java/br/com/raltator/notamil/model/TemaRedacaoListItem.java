/*
 * Essay theme list entry that Android can pass between components as a Parcel. The Parcel
 * constructor and writeToParcel() must handle the same fields in the same order: id, four strings,
 * datInclusao, then four flags as bytes. parseModalidades() derives the three has-flags from the
 * modalidades array, and getModalidadeFromNome() looks one entry up by name.
 */
package br.com.raltator.notamil.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.raltator.notamil.Constants;
import br.com.raltator.notamil.rest.model.ModalidateVO;

public class TemaRedacaoListItem implements Parcelable {
    public ModalidateVO[] modalidades;
    public String titulo;
    public int id;
    public String descricao;
    public String categoria;
    public String endImagem;
    public long datInclusao;
    public Boolean indTemaSemana;
    public Boolean hasEnem;
    public Boolean hasFuvest;
    public Boolean hasConcurso;

    protected TemaRedacaoListItem(Parcel in) {
        id = in.readInt();
        titulo = in.readString();
        descricao = in.readString();
        categoria = in.readString();
        endImagem = in.readString();
        datInclusao = in.readLong();
        // Any nonzero byte reads back as true.
        indTemaSemana = in.readByte() != 0;
        hasEnem = in.readByte() != 0;
        hasFuvest = in.readByte() != 0;
        hasConcurso = in.readByte() != 0;
    }

    public static final Creator<TemaRedacaoListItem> CREATOR = new Creator<TemaRedacaoListItem>() {
        @Override
        public TemaRedacaoListItem createFromParcel(Parcel in) {
            return new TemaRedacaoListItem(in);
        }

        @Override
        public TemaRedacaoListItem[] newArray(int size) {
            return new TemaRedacaoListItem[size];
        }
    };

    /**
     * Case-insensitive name match that returns the first hit, or null when nothing matches;
     * modalidades and nome must be non-null.
     */
    public ModalidateVO getModalidadeFromNome(String nome) {
        for (ModalidateVO modalidadeVO : modalidades) {
            if (modalidadeVO.nome.toLowerCase().equals(nome.toLowerCase())) {
                return modalidadeVO;
            }
        }

        return null;
    }

    /**
     * Resets all three flags first, so repeated calls reflect only the current array. These
     * comparisons are case-sensitive, unlike getModalidadeFromNome().
     */
    public void parseModalidades() {
        hasEnem=false;
        hasFuvest = false;
        hasConcurso=false;

        for(ModalidateVO item: modalidades) {
            if (item.nome.equals(Constants.MODALIDADE_ENEM)) {
                hasEnem = true;
            }

            if (item.nome.equals(Constants.MODALIDADE_CONCURSO)) {
                hasConcurso = true;
            }

            if (item.nome.equals(Constants.MODALIDADE_FUVEST)) {
                hasFuvest = true;
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(titulo);
        dest.writeString(descricao);
        dest.writeString(categoria);
        dest.writeString(endImagem);
        dest.writeLong(datInclusao);
        // Booleans travel as 1 or 0 bytes, matching the != 0 test on read.
        dest.writeByte((byte) (indTemaSemana?1:0));
        dest.writeByte((byte) (hasEnem?1:0));
        dest.writeByte((byte) (hasFuvest?1:0));
        dest.writeByte((byte) (hasConcurso?1:0));
    }
}
