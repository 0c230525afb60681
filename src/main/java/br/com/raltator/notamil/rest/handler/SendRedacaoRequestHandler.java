/*
 * Submits a saved essay for correction by its id, optionally naming a preferred corrector, and
 * reports the result in a dialog. get() chooses the body type: a positive corrector id gives the
 * subclass that carries idProfessorPreferencial, while zero or a negative id gives the plain body.
 * doRequest posts the body along with the user's email, which is captured at build time. success
 * shows a confirmation unless the activity is gone or closing, and failure maps the error kind and
 * HTTP status to specific alerts.
 */
package br.com.raltator.notamil.rest.handler;

import android.support.v7.app.AppCompatActivity;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.rest.RestClient;
import br.com.raltator.notamil.rest.model.LoginResultVO;
import br.com.raltator.notamil.rest.model.SendRedacaoRequestVO;
import br.com.raltator.notamil.rest.model.SendRedacaoResultVO;
import br.com.raltator.notamil.rest.model.SendRedacaoWithCorretorRequestVO;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import util.Utils;

public class SendRedacaoRequestHandler extends AbstractResquestHandler implements Callback<SendRedacaoResultVO> {

    /**
     * Declared as the base type; the class chosen in get() decides whether a preferred corrector
     * is serialised.
     */
    private SendRedacaoRequestVO body;
    String email;
    LoginResultVO userData;

    protected SendRedacaoRequestHandler(AppCompatActivity context) {
        super(context);
    }

    public static SendRedacaoRequestHandler get(AppCompatActivity context, int idRedacao, int idCorretor) {
        SendRedacaoRequestHandler instance = new SendRedacaoRequestHandler(context);

        // For example, get(ctx, 15, 3) sends id 15 with idProfessorPreferencial 3, while get(ctx,
        // 15, 0) sends only id 15.
        if (idCorretor > 0) {
            instance.body = new SendRedacaoWithCorretorRequestVO();
            instance.body.id = idRedacao;
            ((SendRedacaoWithCorretorRequestVO)instance.body).idProfessorPreferencial = idCorretor;
        } else {
            instance.body = new SendRedacaoRequestVO();
            instance.body.id = idRedacao;
        }

        // Email is read from the session at build time, so a logged-in user is required.
        instance.email = SessionManager.instance().getUser(context).email;

        return instance;
    }

    @Override
    protected void doRequest() {
        RestClient.instance().getService().sendRedacao(email, body, this);
    }

    @Override
    public void success(SendRedacaoResultVO result, Response response) {
        // A null or finishing activity ends the callback here, with no dialog and no finish call.
        if (responseContext == null || responseContext.isFinishing()) return;

        // The confirmation dialog is shown before finish(true).
        Utils.showAlert(responseContext, "Enviar Redação", "Sua redação foi enviada para correção");
        finish(true);
    }

    @Override
    public void failure(RetrofitError error) {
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
                // Each listed status has its own message; 425 and 426 also append the limit from
                // the error body, and any other code, for example 500, shows the generic text
                // followed by the number.
                switch (error.getResponse().getStatus()) {
                    case 400:
                        showAlert(errorTitle, responseContext.getString(R.string.http_error_400));
                        break;

                    case 403:
                        showAlert(errorTitle, responseContext.getString(R.string.http_error_403));
                        break;

                    case 428:
                        showAlert(errorTitle, responseContext.getString(R.string.send_response_insufficient_credits));
                        break;

                    case 420:
                        showAlert(errorTitle, responseContext.getString(R.string.send_response_wrong_status));
                        break;

                    case 425:
                        showAlert(errorTitle, responseContext.getString(R.string.send_response_too_many_chars)+getJsonMessage(error, "tamanhoMaximo"));
                        break;

                    case 426:
                        showAlert(errorTitle, responseContext.getString(R.string.send_response_too_few_chars)+getJsonMessage(error, "tamanhoMinimo"));
                        break;

                    case 450:
                        showAlert(errorTitle, responseContext.getString(R.string.send_response_resource_not_found));
                        break;

                    case 599:
                        showAlert(errorTitle, responseContext.getString(R.string.http_error_599));
                        break;

                    default:
                        showAlert(errorTitle, responseContext.getString(R.string.default_http_error) + error.getResponse().getStatus());
                        break;
                }
                break;

            // Any remaining kind, which in Retrofit is CONVERSION, is reported with the
            // unexpected-error text.
            default:
                showAlert(errorTitle, responseContext.getString(R.string.unexpected_error));
                break;
        }
    }

    /**
     * Returns " (value)" for the named member of the JSON error body, or an empty string if it is
     * missing; it requires the body to be a TypedByteArray holding a JSON object.
     */
    private String getJsonMessage(RetrofitError error, String elementName) {
        String json = new String(((TypedByteArray)error.getResponse().getBody()).getBytes());
        JsonObject jobj = new Gson().fromJson(json, JsonObject.class);
        JsonElement jElement = jobj.get(elementName);
        return jElement != null ? " ("+jElement.toString()+")" : "";
    }
}
