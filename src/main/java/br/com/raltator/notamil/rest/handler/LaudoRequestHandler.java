/*
 * Fetches the LaudoResultVO for one essay, identified by RedacaoInfo.id, for the user whose email
 * is captured in get(). On success, it stores the result in the static LaudoResultVO.lastResult
 * and then opens the next screen, passing only the corrector's display name and the
 * permiteReescrita flag. Failures clear the loading state and show an alert chosen by kind and
 * HTTP status.
 */
package br.com.raltator.notamil.rest.handler;

import android.support.v7.app.AppCompatActivity;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.Intents;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.model.RedacaoInfo;
import br.com.raltator.notamil.rest.RestClient;
import br.com.raltator.notamil.rest.model.LaudoResultVO;
import br.com.raltator.notamil.rest.model.User;

import com.orhanobut.logger.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LaudoRequestHandler extends AbstractResquestHandler implements Callback<LaudoResultVO>{
    String email;
    RedacaoInfo redacaoInfo;

    private LaudoRequestHandler(AppCompatActivity context) {
        super(context);
    }


    /**
     * Keeps the RedacaoInfo reference and the current user's email; a stored user must exist when
     * get() runs.
     */
    public static LaudoRequestHandler get(AppCompatActivity context, RedacaoInfo redacaoInfo) {
        LaudoRequestHandler instance = new LaudoRequestHandler(context);

        instance.redacaoInfo = redacaoInfo;


        User user = SessionManager.instance().getUser(context);

        instance.email = user.email;

        return instance;
    }

    @Override
    protected void doRequest() {
        RestClient.instance().getService().getLaudoRedacao(email, redacaoInfo.id, this);
    }

    @Override
    public void success(LaudoResultVO result, Response response) {
        finish(true);
        // Set before startActivity() so the value is in place when the next screen starts. The
        // static field holds only the latest result and is overwritten by each success.
        LaudoResultVO.lastResult = result;
        responseContext.startActivity(Intents.goToMinhasRedacoesActivity(responseContext, redacaoInfo.nomeApresentacaoCorretor, redacaoInfo.permiteReescrita));
    }

    @Override
    public void failure(RetrofitError error) {
        // Clears the loading state first. Then the error kind, and for HTTP the status, pick the
        // message; an unlisted status such as 502 is appended to default_http_error.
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
                switch(error.getResponse().getStatus()) {
                    case 400:
                        showAlert(errorTitle, responseContext.getString(R.string.login_error_400));
                        break;
                    case 404:
                        showAlert(errorTitle, responseContext.getString(R.string.http_error_404));
                        break;
                    case 599:
                        showAlert(errorTitle, responseContext.getString(R.string.http_error_599));
                        break;
                    default:
                        showAlert(errorTitle, responseContext.getString(R.string.default_http_error) + error.getResponse().getStatus());
                        break;
                }
                break;
            default:
                showAlert(errorTitle, responseContext.getString(R.string.retrofit_generic_fail_message));
                break;
        }
    }
}
