/*
 * Sends a student's login credentials through the shared REST service and handles the asynchronous
 * answer. get() is the only way to build the handler, and it fixes the payload before doRequest
 * passes it to Retrofit with this object as the callback. On success the returned user is saved as
 * the session and the main screen is opened. On failure the Retrofit error kind, and for HTTP
 * errors the status code, picks the alert text. Both callbacks call finish before any logging,
 * alerts or navigation.
 */
package br.com.raltator.notamil.rest.handler;

import android.support.v7.app.AppCompatActivity;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.Intents;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.rest.RestClient;
import br.com.raltator.notamil.rest.model.LoginRequestVO;
import br.com.raltator.notamil.rest.model.LoginResultVO;

import com.orhanobut.logger.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginRequestHandler extends AbstractResquestHandler implements Callback<LoginResultVO> {
    /**
     * Request body holding the credentials; set once in get() and not changed afterwards.
     */
    LoginRequestVO payload;

    private LoginRequestHandler(AppCompatActivity context) {
        super(context);
    }

    /**
     * Factory used because the constructor is private; it also turns off the inherited
     * checkForValidToken flag for this request.
     */
    public static LoginRequestHandler get(AppCompatActivity context, LoginRequestVO payload) {
        LoginRequestHandler instance = new LoginRequestHandler(context);
        instance.payload = payload;
        instance.checkForValidToken = false;
        return instance;
    }

    @Override
    protected void doRequest() {
        // Retrofit runs the call asynchronously and reports back to this object through exactly
        // one of success or failure.
        RestClient.instance().getService().loginStudent(payload, this);
    }

    @Override
    public void success(LoginResultVO result, Response response) {
        finish(true);
        Logger.d(getInstanceName() + " success");
        Logger.d("nome: "+result.nome);
        Logger.d("apelido: "+result.apelido);
        // The session is stored before the main activity is launched, so the logged-in user is
        // already saved when that activity starts.
        SessionManager.instance().saveLogin(responseContext, result.toLocalUser());
        responseContext.startActivity(Intents.goToMain(responseContext));
    }

    @Override
    public void failure(RetrofitError error) {
        finish(false);

        String errorTitle = responseContext.getString(R.string.dialog_title_error);

        Logger.d(getInstanceName() + " failure");

        // Retrofit's CONVERSION kind has no case of its own and falls to the default branch, which
        // uses a literal title.
        switch (error.getKind()) {
            case NETWORK:
                showAlert(errorTitle, responseContext.getString(R.string.network_error));
                break;
            case UNEXPECTED:
                showAlert(errorTitle, responseContext.getString(R.string.unexpected_error));
                break;
            case HTTP:
                // Retrofit supplies a response for HTTP errors, so its status picks the message;
                // an unlisted code shows the generic text with the number appended, for example
                // 500 gives that text followed by 500.
                switch(error.getResponse().getStatus()) {
                    case 400:
                        showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.login_error_400));
                        break;
                    case 403:
                        showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.login_error_403));
                        break;
                    case 404:
                        showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.login_error_403));
                        break;
                    case 599:
                        showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.http_error_599));
                        break;
                    default:
                        showAlert(errorTitle, responseContext.getString(R.string.default_http_error) + error.getResponse().getStatus());
                        break;
                }
                break;
            default:
                showAlert("Erro", responseContext.getString(R.string.retrofit_generic_fail_message));
                break;
        }

    }
}
