/*
 * Connects a Facebook LoginButton to the app's social login and offers two small Facebook helpers.
 * After the button's login succeeds, a Graph "me" request fetches the name and email. The access
 * token then goes to the backend through RetrofitCallback. On success it saves the session and
 * opens the main screen; on HTTP 410 it opens signup prefilled with the Facebook data. The static
 * CallbackManager created during setup is shared state exposed through getCallbackManager.
 * getFacebookPhotoURL reads the session user, and printHash logs the app's signing key hashes.
 */
package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.Intents;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.rest.RestClient;
import br.com.raltator.notamil.rest.model.LoginResultVO;
import br.com.raltator.notamil.rest.model.SocialLoginRequestVO;
import br.com.raltator.notamil.rest.model.User;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.orhanobut.logger.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FacebookLoginHelper {


    /**
     * Each setupLoginToFacebook call replaces it, so it holds only the manager for the most
     * recently configured button; it is null until the first setup.
     */
    private static CallbackManager callbackManager;

    public static CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Precondition: context must implement ILoaderContainer, or the cast below throws
     * ClassCastException. The same context is later used for dialogs, toasts and starting
     * activities when the callbacks fire.
     */
    public static void setupLoginToFacebook(final Context context, LoginButton mFacebookLoginButton, List<String> permissions) {

        final ILoaderContainer loaderContainer = (ILoaderContainer) context;

        mFacebookLoginButton.setReadPermissions(permissions);
        mFacebookLoginButton.setText("Entrar com o Facebook");

        // Created before registerCallback so the button reports its login result to this manager.
        callbackManager = CallbackManager.Factory.create();

        mFacebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Logger.d("Facebook access token received");

                // The loader stays visible until the Graph request completes; removeLoader runs
                // first in onCompleted, whether or not data arrived.
                loaderContainer.showLoader();

                GraphRequest meRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        loaderContainer.removeLoader();

                        // A null object means the Graph request returned no data, so no backend
                        // login is attempted.
                        if (jsonObject == null) {
                            Utils.showAlert(context, context.getString(R.string.dialog_title_error), "Erro ao carregar dados do Facebook.");
                        } else {
                            SocialLoginRequestVO payload = new SocialLoginRequestVO();

                            try {
                                // Only the access token goes in the request payload; the name,
                                // email, user id and token kept on the callback are for the signup
                                // screen if the backend answers 410.
                                payload.socialAccessToken = loginResult.getAccessToken().getToken();

                                RetrofitCallback retrofitCallback = new RetrofitCallback(context);
                                // getString throws JSONException when name is missing, which skips
                                // the backend call and lands in the catch below.
                                retrofitCallback.name = jsonObject.getString("name");
                                retrofitCallback.facebookUserId = loginResult.getAccessToken().getUserId();
                                retrofitCallback.facebookToken = loginResult.getAccessToken().getToken();

                                // Email is optional and stays null on the callback when the
                                // response lacks it.
                                if (jsonObject.has("email")) {
                                    retrofitCallback.email = jsonObject.getString("email");
                                }

                                RestClient.instance().getService().loginStudentSocial(payload, retrofitCallback);

                            } catch (JSONException e) {
                                Utils.showAlert(context, context.getString(R.string.dialog_title_error), "Erro ao processar dados do Facebook.");
                                Logger.e(e.getMessage());
                                // Logging out clears the Facebook session after the data could not
                                // be processed; a failure while logging out is only logged.
                                try {
                                    LoginManager.getInstance().logOut();
                                }catch (Exception ex){
                                    Logger.e(ex.getMessage());
                                }
                            }
                        }
                    }
                });

                // Parameters must be set before executeAsync; the fields list asks the Graph API
                // for exactly these three values.
                Bundle meParams = new Bundle();
                meParams.putString("fields", "id, name, email");
                meRequest.setParameters(meParams);
                meRequest.executeAsync();


            }

            @Override
            public void onCancel() {
                Toast.makeText(context, R.string.login_cancelled, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Utils.showAlert(context, context.getString(R.string.dialog_title_error), context.getString(R.string.facebook_login_fail));
            }
        });

    }

    /**
     * Carries the Facebook data gathered in onCompleted so failure can forward it to signup; one
     * instance is made per backend request.
     */
    public static class RetrofitCallback implements Callback<LoginResultVO> {

        Context context;
        public String name;
        public String email;
        public String facebookUserId;
        public String facebookToken;


        public RetrofitCallback(Context context) {
            this.context = context;
        }

        @Override
        public void success(LoginResultVO loginResult, Response response) {
            // The Facebook user id is attached to the session user, and getFacebookPhotoURL later
            // builds the picture address from it.
            User user = loginResult.toLocalUser();
            user.facebookUserId = facebookUserId;
            SessionManager.instance().saveLogin(context, user);
            context.startActivity(Intents.goToMain(context));
        }

        private void goToSignup() {
            context.startActivity(Intents.goToSignup(context, name, email, facebookUserId, facebookToken));
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            String errorTitle = context.getString(R.string.dialog_title_error);

            // HTTP errors are split further by status code, and 410 is the only failure that
            // navigates instead of alerting. For example, status 500 shows default_http_error
            // followed by "500". getResponse is read only in the HTTP branch.
            switch (retrofitError.getKind()) {
                case HTTP:
                    switch (retrofitError.getResponse().getStatus()) {
                        case 400:
                            Utils.showAlert(context, errorTitle, context.getString(R.string.http_error_400));
                            break;
                        case 403:
                            Utils.showAlert(context, errorTitle, context.getString(R.string.http_error_403));
                            break;
                        case 404:
                            Utils.showAlert(context, errorTitle, context.getString(R.string.http_error_404));
                            break;
                        case 410:
                            // No account linked yet: continue to signup with the Facebook data
                            goToSignup();
                            break;
                        case 599:
                            Utils.showAlert(context, errorTitle, context.getString(R.string.unexpected_error));
                            break;
                        default:
                            Utils.showAlert(context, errorTitle, context.getString(R.string.default_http_error) + String.valueOf(retrofitError.getResponse().getStatus()));
                            break;
                    }
                    break;
                case NETWORK:
                    Utils.showAlert(context, errorTitle, context.getString(R.string.network_error));
                    break;
                case UNEXPECTED:
                    Utils.showAlert(context, errorTitle, context.getString(R.string.unexpected_error));
                    break;
                default:
                    Utils.showAlert(context, errorTitle, context.getString(R.string.retrofit_generic_fail_message));
                    break;
            }

        }
    }

    /**
     * Appends the session user's facebookUserId and a 150 by 150 size to the Graph base address;
     * returns null when getUser yields no user.
     */
    public static String getFacebookPhotoURL() {
        User user = SessionManager.instance().getUser(null);
        return user != null ? "https://graph.facebook.com/" + user.facebookUserId + "/picture?width=150&height=150" : null;
    }

    /**
     * Logs, at error level, the Base64 SHA digest of each signing certificate of the given
     * package; lookup and digest failures are caught and logged.
     */
    public static void printHash(PackageManager pm, String packageName) {
        try {
            PackageInfo info = pm.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;

                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT adds a trailing newline.
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Logger.e("hash key %s", keyHash);

            }
        } catch (PackageManager.NameNotFoundException e1) {

            Logger.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {

            Logger.e("no such an algorithm", e.toString());
        } catch (
                Exception e
                ) {

            Logger.e("exception", e.toString());
        }
    }
}
