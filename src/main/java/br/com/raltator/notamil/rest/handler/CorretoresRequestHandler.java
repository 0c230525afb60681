/*
 * Fetches the correctors available for one essay. With a non-empty list, it adds a default entry
 * and hands the list to RedacaoManager.showCorretores() with this handler as ProgressListener;
 * onComplete() then finishes the request. With an empty list, it starts a
 * SendRedacaoRequestHandler owned by this one, whose finish() is forwarded back here. Errors
 * become alert dialogs chosen by failure kind and HTTP status.
 */
package br.com.raltator.notamil.rest.handler;

import android.support.v7.app.AppCompatActivity;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.RedacaoManager;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.interfaces.ProgressListener;
import br.com.raltator.notamil.model.CorretoresListItem;
import br.com.raltator.notamil.rest.RestClient;
import br.com.raltator.notamil.rest.model.CorretoresResultVO;
import br.com.raltator.notamil.rest.model.LoginRequestVO;
import br.com.raltator.notamil.rest.model.User;

import com.orhanobut.logger.Logger;

import java.util.Arrays;
import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CorretoresRequestHandler extends AbstractResquestHandler implements Callback<CorretoresResultVO>, ProgressListener {

    LoginRequestVO payload;
    int redacaoId;
    ProgressListener progressListener;

    private CorretoresRequestHandler(AppCompatActivity context) {
        super(context);
    }


    /**
     * The constructor is private, so every instance is built here with redacaoId set.
     */
    public static CorretoresRequestHandler get(AppCompatActivity context, int redacaoId) {
        CorretoresRequestHandler instance = new CorretoresRequestHandler(context);
        instance.redacaoId = redacaoId;
        return instance;
    }

    @Override
    protected void doRequest() {
        User user = SessionManager.instance().getUser(responseContext);

        // Reads the stored user's email at request time, so a logged-in user must exist.
        RestClient.instance().getService().getCorretores(user.email, redacaoId, this);
    }

    @Override
    public void success(CorretoresResultVO result, Response response) {

        if (result.itens.length > 0) {
            // Ends the list fetch; onComplete() calls finish(true) again after the selection flow.
            finish(true);

            // Default entry with id 0 and the corretores_padrao text; append() moves it to the
            // front.
            CorretoresListItem def = new CorretoresListItem();
            def.id = 0;
            def.nomeApresentacao = responseContext.getString(R.string.corretores_padrao);


            RedacaoManager.instance().showCorretores(responseContext, append(result.itens, def), redacaoId, this);
        } else {
            // With nothing to choose from, the essay is sent straight away with 0 as the third
            // argument. This handler stays pending until the child's finish() is forwarded through
            // setOwner().
            SendRedacaoRequestHandler.get(responseContext, redacaoId, 0).setOwner(this).go();
        }
    }

    /**
     * Works on a copy, so the caller's array is untouched: it adds element at the end, then
     * reverses. For example, [A, B] plus D becomes [A, B, D] and then [D, B, A], so the default
     * entry comes first and the server order is reversed.
     */
    static <T> T[] append(T[] arr, T element) {
        final int N = arr.length;
        arr = Arrays.copyOf(arr, N + 1);
        arr[N] = element;
        return reverse(arr);
    }

    /**
     * Reverses a clone through Arrays.asList, whose list view writes through to the clone and
     * leaves the input unchanged.
     */
    public static <T> T[] reverse(T[] array) {
        T[] copy = array.clone();

        Collections.reverse(Arrays.asList(copy));

        return copy;
    }


    @Override
    public void failure(RetrofitError error) {
        // Clears the loading state before the alert; the failure kind and HTTP status pick the
        // message.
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

                switch (error.getResponse().getStatus()) {

                    case 403:
                        showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.login_error_403));
                        break;
                    case 400:
                        showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.login_error_400));
                        break;
                    case 404:
                        showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.login_error_403));
                        break;
                    case 599:
                        showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.http_error_599));
                        break;
                    default:
                        showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.http_error_599));
                        break;

                }
                break;
            default:
                showAlert(errorTitle, responseContext.getString(R.string.retrofit_generic_fail_message));
                break;
        }


    }

    /**
     * Progress and startup are ignored; only completion finishes the request.
     */
    @Override
    public void onProgress(long current, long max) {

    }

    @Override
    public void onStartup() {

    }

    @Override
    public void onComplete() {
        finish(true);
    }
}
