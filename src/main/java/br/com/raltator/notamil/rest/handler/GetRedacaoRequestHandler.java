/*
 * Loads one saved essay and, unless it carries a body image (endImagemCorpo), reopens it in the
 * writing screen with its theme id, title and body. A body-image essay gets an alert instead.
 * Failures are mapped to alerts by kind and HTTP status, and the response is kept in the public
 * result field after success.
 */
package br.com.raltator.notamil.rest.handler;

import android.support.v7.app.AppCompatActivity;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.Intents;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.rest.RestClient;
import br.com.raltator.notamil.rest.model.GetRedacaoResultVO;
import br.com.raltator.notamil.rest.model.User;

import com.orhanobut.logger.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetRedacaoRequestHandler extends AbstractResquestHandler implements Callback<GetRedacaoResultVO> {

    int redacaoId;
    String email;
    public GetRedacaoResultVO result;

    protected GetRedacaoRequestHandler(AppCompatActivity context) {
        super(context);
    }

    /**
     * Captures the logged-in user's email when built, not when sent, so a stored user must exist
     * at get() and the email stays fixed until go().
     */
    public static GetRedacaoRequestHandler get(AppCompatActivity context, int redacaoId) {
        GetRedacaoRequestHandler instance = new GetRedacaoRequestHandler(context);

        User user = SessionManager.instance().getUser(context);

        instance.email = user.email;
        instance.redacaoId = redacaoId;
        return instance;
    }

    @Override
    protected void doRequest() {
        RestClient.instance().getService().getRedacao(email, redacaoId, this);
    }

    @Override
    public void success(GetRedacaoResultVO result, Response response) {
        finish(true);
        Logger.d(getInstanceName() + " success - id >" + redacaoId);

        // result.modalidade and its tema must be present, since the theme id is read before either
        // branch.
        int idModalidadeTema = result.modalidade.tema.id;

        // An essay with a body image is not reopened, only alerted; in the else branch
        // endImagemCorpo is always null.
        if (result.endImagemCorpo != null) {
            showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.photo_type_not_currently_available));
        } else {
            responseContext.startActivity(Intents.goToFazerRedacaoFromMinhasRedacoes(responseContext, idModalidadeTema, redacaoId, result.titulo, result.corpo, result.endImagemCorpo));
        }

        // Assigned last, after the alert or the activity start, so readers see it only once
        // success() has run.
        this.result = result;
    }

    @Override
    public void failure(RetrofitError error) {
        // finish(false) runs first, so the state leaves loading before any dialog.
        finish(false);

        String errorTitle = responseContext.getString(R.string.dialog_title_error);

        Logger.d(getInstanceName() + " failure");

        switch (error.getKind()) {
            case NETWORK:
                showAlert(errorTitle, responseContext.getString(R.string.network_error));
                break;
            case UNEXPECTED:
                showAlert(errorTitle, responseContext.getString(R.string.unexpected_error));
                break;
            case HTTP:

                // Each status case returns, so the HTTP branch never reaches the generic default
                // below. Unlisted statuses append their number to default_http_error; for example,
                // 500 appends "500".
                switch (error.getResponse().getStatus()) {

                    case 400:
                        showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.login_error_400));
                        return;
                    case 599:
                        showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.http_error_599));
                        return;
                    case 404:
                        showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.http_error_404));
                        return;
                    default:
                        showAlert(errorTitle, responseContext.getString(R.string.default_http_error) + error.getResponse().getStatus());
                        return;
                }
            default:
                showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.retrofit_generic_fail_message));
                break;
        }

    }
}
