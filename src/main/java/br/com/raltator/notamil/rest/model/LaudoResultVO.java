/*
 * Holds an essay's correction report: general analysis, per-paragraph comments, competency scores
 * and the total score. It also keeps a shared map from percentage strings to face images.
 */
package br.com.raltator.notamil.rest.model;

import br.com.raltator.notamil.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LaudoResultVO {

    public class ComentarioVO {
        public String paragrafo;
        public String endImagem;
        public String comentario;
        public int numero;
    }

    /**
     * Keys must match exactly: "50%" yields R.drawable.face_50, while "50" or "60%" yields null.
     * The map is read-only once built.
     */
    public static final Map<String, Integer> faceResourceIdHash;
    static {
        Map<String, Integer> aMap = new HashMap<>();

        aMap.put("0%", R.drawable.face_0);
        aMap.put("25%", R.drawable.face_25);
        aMap.put("50%", R.drawable.face_50);
        aMap.put("75%", R.drawable.face_75);
        aMap.put("100%", R.drawable.face_100);

        faceResourceIdHash = Collections.unmodifiableMap(aMap);
    }

    /**
     * Static, so it is shared by every caller that sets or reads it and outlives any single
     * screen.
     */
    public static LaudoResultVO lastResult;

    public long dataRedacao;
    public String tipoRedacao;
    public String tituloRedacao;
    public String analiseGeral;
    public String urlCorpoRedacaoComentado;
    public int idRedacao;
    public int pontuacao;
    public ComentarioVO[] comentariosParagrafos;
    public CompetenciaVO[] competencias;
}
