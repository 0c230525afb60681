/*
 * Base for REST request handlers bound to an activity. go() checks connectivity, enters a loading
 * state, and then either runs the subclass's doRequest() directly or first fetches a token through
 * TokenCallback, whose success calls doRequest(). Subclasses report the outcome by calling
 * finish(success). That picks the idle or try-again state and forwards the same result to an owner
 * handler, so chained handlers settle the UI of the one that started them. changeState() maps each
 * state onto the loader view, retry view, progress layout and animated Loader fragment. The fluent
 * setters return this and are meant to be applied before go().
 */
package br.com.raltator.notamil.rest.handler;

import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.Intents;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.rest.RestClient;
import br.com.raltator.notamil.rest.model.RefreshTokenRequestVO;
import br.com.raltator.notamil.rest.model.RefreshTokenResultVO;
import br.com.raltator.notamil.rest.model.User;
import br.com.raltator.notamil.view.adapter.Loader;

import com.orhanobut.logger.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import util.Utils;

public abstract class AbstractResquestHandler {

    /**
     * Fragment tag shared by showLoader() and removeLoader(), so the fragment added under it can
     * be found again.
     */
    private final static String tag = "TAG";

    protected RelativeLayout progressLayout;
    protected AppCompatActivity responseContext;
    private AbstractResquestHandler ownerHandler;
    /**
     * IDLE and TRY_AGAIN count as no pending request; LOADING and LOADING_MORE count as pending.
     */
    private static int STATE_IDLE = 0;
    private static int STATE_LOADING = 1;
    private static int STATE_LOADING_MORE = 2;
    private static int STATE_TRY_AGAIN = 3;
    private Loader loader;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private View loaderView;
    private View retryView;
    private int currentState = STATE_IDLE;
    /**
     * When true, HTTP-kind token failures end without a dialog; network and other failure kinds
     * still alert.
     */
    protected Boolean preventDialogOnTokenFail = false;
    /**
     * Set to false to let go() skip the stored-token check and call doRequest() at once.
     */
    protected Boolean checkForValidToken = true;

    /**
     * -1 means no animated loader; setAnimatedLoader() replaces it with a container id.
     */
    private int animatedLoaderReplaceViewId = -1;

    protected AbstractResquestHandler(AppCompatActivity context) {
        responseContext = context;
    }

    /**
     * Runs only from changeState() in STATE_LOADING with a Loader set. If the container cannot be
     * made visible (for example, a missing view), the failure is logged and the fragment
     * replacement still goes ahead.
     */
    private void showLoader() {

        if (animatedLoaderReplaceViewId >= 0) {

            try {
                responseContext.findViewById(animatedLoaderReplaceViewId).setVisibility(View.VISIBLE);
            } catch (Exception ex) {

                Logger.e(ex.getMessage());
            }
            fm = responseContext.getSupportFragmentManager();
            ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, 0);
            ft.replace(animatedLoaderReplaceViewId, loader, tag);
            ft.commit();
        } else if (loaderView != null) {
            loaderView.setVisibility(View.VISIBLE);
        }

    }

    public AbstractResquestHandler setLoader(View loader) {
        loaderView = loader;
        return this;
    }

    public View getLoaderView() {
        return loaderView;
    }

    public AbstractResquestHandler setOwner(AbstractResquestHandler handler) {
        ownerHandler = handler;
        return this;
    }

    /**
     * Call before go(): it creates the Loader that changeState() tests before showing or hiding
     * the animated loader.
     */
    public AbstractResquestHandler setAnimatedLoader(int containerId) {
        animatedLoaderReplaceViewId = containerId;
        loader = new Loader();
        return this;
    }


    public Boolean hasPendingRequest() {
        if (currentState == STATE_IDLE || currentState == STATE_TRY_AGAIN) {
            return false;
        }

        return true;
    }

    /**
     * Returns this in every case. With no connection, only an alert is shown: the state is left
     * unchanged and doRequest() is not called.
     */
    public AbstractResquestHandler go() {

        if (!Utils.isConnectionAvailable(responseContext)) {
            Utils.showAlert(responseContext,
                    responseContext.getString(R.string.dialog_title_error),
                    responseContext.getString(R.string.no_internet_connection_detected)
            );
        } else {

            // With no loaderView, STATE_LOADING shows progressLayout and the animated loader; with
            // a loaderView, STATE_LOADING_MORE shows only that view.
            changeState(loaderView == null ? STATE_LOADING : STATE_LOADING_MORE);

            // A missing or invalid token is fetched first, and the request waits until
            // TokenCallback succeeds.
            if (checkForValidToken && !SessionManager.instance().hasValidToken(responseContext)) {
                requestFreshToken();
            } else {
                doRequest();
            }

        }

        return this;
    }

    /**
     * Subclasses issue their call here and must end each outcome with finish(); otherwise the
     * handler stays pending and its loaders stay visible.
     */
    protected abstract void doRequest();

    protected void finish(Boolean success) {

        // TRY_AGAIN needs a failure, a retry view and a live activity; for example, finish(false)
        // with no retry view goes straight to IDLE and hides every loader.
        if (success==false && retryView != null && responseContext != null && !responseContext.isFinishing())
            changeState(STATE_TRY_AGAIN);
        else
            changeState(STATE_IDLE);

        // Forwards the same flag, so an owner that delegated its work, as CorretoresRequestHandler
        // does, leaves its loading state too.
        if (ownerHandler != null) {
            ownerHandler.finish(success);
        }
    }

    protected void setProgressBar(View v) {
        loaderView = v;
    }

    protected AbstractResquestHandler setRetryView(View view) {
        retryView = view;
        return this;
    }

    /**
     * Hides the tagged fragment rather than removing it; skipped once the activity is finishing. The
     * answer may arrive after the activity's state is saved, so state loss is allowed.
     */
    private void removeLoader() {
        if (responseContext != null && !responseContext.isFinishing()) {
            Fragment loader = responseContext.getSupportFragmentManager().findFragmentByTag(tag);
            if (loader != null) {
                FragmentTransaction transaction = responseContext.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(0, R.anim.exit_to_left);
                transaction.hide(loader);
                transaction.commitAllowingStateLoss();
                loader.getView().setVisibility(View.GONE);
            }
        }
    }


    /**
     * With no stored user or an empty access token, a new token is generated. Otherwise the
     * refresh payload carries the user's saved access token and id. Both paths answer through
     * TokenCallback.
     */
    public void requestFreshToken() {
        User user = SessionManager.instance().getUser(responseContext);
        String tokenString = SessionManager.instance().getAccessToken(responseContext);

        if (user == null || tokenString.length() <= 0) {
            RestClient.instance().getService().generateToken(new TokenCallback());
        } else {
            RefreshTokenRequestVO payload = new RefreshTokenRequestVO();
            payload.token = user.getToken().accessToken;
            payload.usuarioId = user.id;
            RestClient.instance().getService().refreshToken(payload, new TokenCallback());
        }
    }


    /**
     * Appends the status in parentheses: for example, status 403 and the text "Denied" give
     * "Denied(403)".
     */
    protected String getHttpErrorString(int status, @StringRes int id) {
        return responseContext.getString(id) + "(" + String.valueOf(status) + ")";
    }

    /**
     * No dialog is shown once the activity is finishing.
     */
    protected void showAlert(String title, String message) {
        if (responseContext != null && !responseContext.isFinishing())
            Utils.showAlert(responseContext, title, message);
    }

    protected void showAlert(String title, String message, DialogInterface.OnClickListener listener) {
        if (responseContext != null && !responseContext.isFinishing())
            Utils.showAlert(responseContext, title, message, listener);
    }

    /**
     * Every present target is set on every call, so a new state also clears what the previous one
     * showed. For example, STATE_LOADING_MORE shows loaderView and hides retryView, progressLayout
     * and the animated loader.
     */
    private void changeState(int state) {
        Logger.d("REQUEST STATE WILL CHANGE FROM %d to %d ", currentState, state);
        currentState = state;

        if (loaderView != null) {
            if (state == STATE_LOADING_MORE || state == STATE_LOADING) {
                loaderView.setVisibility(View.VISIBLE);
            } else {
                loaderView.setVisibility(View.GONE);
            }
        }

        if (retryView != null) {
            if (state == STATE_TRY_AGAIN) {
                retryView.setVisibility(View.VISIBLE);
            } else {
                retryView.setVisibility(View.GONE);
            }
        }

        if (progressLayout != null) {
            if (state == STATE_LOADING) {
                progressLayout.setVisibility(View.VISIBLE);
            } else {
                progressLayout.setVisibility(View.GONE);
            }
        }

        if (loader != null) {
            if (state == STATE_LOADING) {
                showLoader();
            } else {
                removeLoader();
            }
        }


    }

    /**
     * Attached to token-failure dialogs: pressing the button logs the user out and opens the login
     * screen.
     */
    class LogoutClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            SessionManager.instance().logoutUser(responseContext);

            responseContext.startActivity(Intents.goToLogin(responseContext));
        }
    }

    /**
     * Answers both the generateToken and refreshToken calls made by requestFreshToken().
     */
    class TokenCallback implements Callback<RefreshTokenResultVO> {

        public void success(RefreshTokenResultVO token, Response response) {
            Logger.d("A new token was successfully retrieved");
            SessionManager.instance().updateToken(responseContext, token.access_token, token.expires_in);


            // The token is stored even when the activity is finishing, but the pending request
            // only runs while the activity is alive.
            if (responseContext != null && !responseContext.isFinishing()) {
                doRequest();

            }
        }

        public void failure(RetrofitError error) {

            Logger.d("ERROR:  The token refresh call has failed.");
            // finish(false) runs first, so the loaders are cleared before any dialog appears.
            finish(false);

            int status;
            String errorTitle = responseContext.getString(R.string.dialog_title_error);

            // The default label sits before HTTP but still matches only unlisted kinds, because
            // every branch ends in break. NETWORK gives a plain alert, while UNEXPECTED offers
            // logout.
            switch (error.getKind()) {
                case NETWORK:
                    showAlert(errorTitle, responseContext.getString(R.string.network_error));
                    break;
                case UNEXPECTED:
                    showAlert(errorTitle, responseContext.getString(R.string.token_request_failed), new LogoutClickListener());
                    break;
                default:
                    showAlert(errorTitle, responseContext.getString(R.string.token_request_failed));
                    break;
                case HTTP:
                    status = error.getResponse().getStatus();

                    switch (status) {
                        case 403:
                            // 403 and 400 use the denied text, and every other status uses the
                            // failed text; each offers logout unless preventDialogOnTokenFail is
                            // set.
                            if (!preventDialogOnTokenFail)
                                showAlert(errorTitle, getHttpErrorString(status, R.string.token_request_denied), new LogoutClickListener());
                            break;
                        case 400:
                            if (!preventDialogOnTokenFail)
                                showAlert(errorTitle, getHttpErrorString(status, R.string.token_request_denied), new LogoutClickListener());
                            break;
                        case 599:
                            if (!preventDialogOnTokenFail)
                                showAlert(errorTitle, getHttpErrorString(status, R.string.token_request_failed), new LogoutClickListener());
                            break;
                        default:
                            if (!preventDialogOnTokenFail)
                                showAlert(errorTitle, getHttpErrorString(status, R.string.token_request_failed), new LogoutClickListener());
                            break;
                    }
                    break;

            }
        }
    }

    /**
     * The runtime subclass's simple name, used as a log prefix.
     */
    protected String getInstanceName() {
        return this.getClass().getSimpleName();
    }
}
