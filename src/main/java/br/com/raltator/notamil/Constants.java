/*
 * Holds the exam modality names and the server and help URLs, and maps an essay status code to the
 * Portuguese label shown for it. The four status codes stay private, so callers pass raw status
 * strings to getRedacaoStatus instead of comparing them directly.
 */
package br.com.raltator.notamil;

import com.orhanobut.logger.Logger;

public class Constants {
    public static final String MODALIDADE_FUVEST = "FUVEST";
    public static final String MODALIDADE_ENEM = "ENEM";
    public static final String MODALIDADE_CONCURSO = "CONCURSO";

    //redacao status
    private static final String STATUS_EM_DIGITACAO = "EM_DIGITACAO"; //salva nao enviada
    private static final String STATUS_AGUARDANDO_CORRECAO = "AGUARDANDO_CORRECAO"; //enviada para correcao, aguardando corretor
    private static final String STATUS_EM_CORRECAO = "EM_CORRECAO"; //enviada para um corretor que esta corrigindo
    private static final String STATUS_CORRIGIDA = "CORRIGIDA"; //correcao finalizada

    public static final String PRODUCTION_DOMAIN = "https://production.example/api";
    public static final String STAGING_DOMAIN = "https://staging.example/api";
    public static final String COMO_FUNCIONA_URL = "https://help.example/hc/pt-br";
    public static final String SUPPORT_URL = "https://help.example/hc/pt-br/requests/new";

    /**
     * Returns an empty string for any unknown code after logging an error, e.g. "CORRIGIDA" gives
     * "Corrigida" but "FOO" gives "". A null status throws NullPointerException, as a switch on a
     * null String does.
     */
    public static String getRedacaoStatus(String status) {
        String statusName = "";
        switch (status) {
            case STATUS_EM_DIGITACAO:
                statusName = "Salva, mas não enviada";
                break;
            case STATUS_EM_CORRECAO:
                statusName = "Em correção";
                break;
            case STATUS_CORRIGIDA:
                statusName = "Corrigida";
                break;
            case STATUS_AGUARDANDO_CORRECAO:
                statusName = "Aguardando correção";
                break;
            default:
                Logger.e("Invalid status received");
                break;
        }
        return statusName;
    }

}
