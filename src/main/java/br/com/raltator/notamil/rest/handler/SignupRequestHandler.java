/*
 * Registers a new student through either the plain or the social signup endpoint, then logs in as
 * the user that was created. get() stores the payload and, when a Facebook user id is given, that
 * id together with its token. The id's presence decides which endpoint doRequest calls and whether
 * success copies the id onto the local user. success saves that user as the session and opens the
 * main screen. failure maps error kinds and HTTP statuses to alerts, and status 403 also requests
 * a fresh token in the background.
 */
package br.com.raltator.notamil.rest.handler;

import android.support.v7.app.AppCompatActivity;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.Intents;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.rest.RestClient;
import br.com.raltator.notamil.rest.model.SignupRequestVO;
import br.com.raltator.notamil.rest.model.SignupResultVO;
import br.com.raltator.notamil.rest.model.User;

import com.orhanobut.logger.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignupRequestHandler extends AbstractResquestHandler implements Callback<SignupResultVO> {
    private SignupRequestVO payload;
    /**
     * Non-null only for social signup; it selects the social endpoint and is copied onto the saved
     * user.
     */
    private String facebookUserId;
    private String facebookToken;

    protected SignupRequestHandler(AppCompatActivity context) {
        super(context);
    }

    public static SignupRequestHandler get(AppCompatActivity context, SignupRequestVO signupData, String facebookUserId, String facebookToken) {
        SignupRequestHandler instance = new SignupRequestHandler(context);

        instance.payload = signupData;

        // With a null id the token argument is ignored, so both Facebook fields stay null.
        if (facebookUserId != null) {
            instance.facebookUserId = facebookUserId;
            instance.facebookToken = facebookToken;
        } else {
            instance.facebookUserId = null;
        }

        return instance;
    }

    @Override
    protected void doRequest() {
        // Both endpoints receive the same payload; only the service method differs.
        if (facebookUserId != null) {
            RestClient.instance().getService().signupStudentSocial(payload, this);
        } else {
            RestClient.instance().getService().signupStudent(payload, this);
        }
    }

    @Override
    public void success(SignupResultVO result, Response response) {
        finish(true);

        Logger.d(getInstanceName() + " success");
        Logger.d("signup returned an object with id: " + String.valueOf(result.id));

        // The local user is built from the result and then given the Facebook id from get(), when
        // one was passed.
        User user = result.toLocalUser();

        if (facebookUserId != null) {
            user.facebookUserId = facebookUserId;
        }

        // The session is saved before the main activity is launched.
        SessionManager.instance().saveLogin(responseContext, user);
        responseContext.startActivity(Intents.goToMain(responseContext));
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
                // Listed statuses show their own signup message under a literal title; any other
                // code shows the generic text followed by the number.
                switch (error.getResponse().getStatus()) {
                    case 400:
                        showAlert("Erro", responseContext.getString(R.string.signup_error_400));
                        break;
                    case 403:
                        // Status 403 is the only case here that does more than show an alert: it
                        // also asks the session manager for a fresh token silently.
                        SessionManager.instance().requestFreshTokenSilent(responseContext);
                        showAlert("Erro", responseContext.getString(R.string.signup_error_403));
                        break;
                    case 420:
                        showAlert("Erro", responseContext.getString(R.string.signup_error_420));
                        break;
                    case 421:
                        showAlert("Erro", responseContext.getString(R.string.signup_error_421));
                        break;
                    case 422:
                        showAlert("Erro", responseContext.getString(R.string.signup_error_422));
                        break;
                    case 423:
                        showAlert("Erro", responseContext.getString(R.string.signup_error_423));
                        break;
                    case 599:
                        showAlert("Erro", responseContext.getString(R.string.http_error_599));
                        break;
                    default:
                        showAlert(errorTitle, responseContext.getString(R.string.default_http_error) + error.getResponse().getStatus());
                        break;
                }
                break;
            // Retrofit's CONVERSION kind, and any other kind not listed above, ends here.
            default:
                showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.retrofit_generic_fail_message));
                break;
        }
    }
}
