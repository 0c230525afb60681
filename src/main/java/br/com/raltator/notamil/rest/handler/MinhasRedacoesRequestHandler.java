/*
 * Loads the logged-in student's essays one page at a time and appends each page to a list that a
 * shared adapter renders. get() takes the caller's list, adapter and empty-state label, and copies
 * the user's email and id from the session at build time. doRequest works out the next page from
 * how many items the adapter already shows. success appends the page, refreshes the adapter,
 * toggles the empty label and records the server's total in the static maxResults. failure turns
 * the error kind or HTTP status into an alert.
 */
package br.com.raltator.notamil.rest.handler;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.model.RedacaoInfo;
import br.com.raltator.notamil.rest.RestClient;
import br.com.raltator.notamil.rest.model.MinhasRedacoesResultVO;
import br.com.raltator.notamil.rest.model.User;
import br.com.raltator.notamil.view.adapter.MinhasRedacoesListAdapter;

import com.orhanobut.logger.Logger;

import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MinhasRedacoesRequestHandler extends AbstractResquestHandler implements Callback<MinhasRedacoesResultVO> {
    /**
     * Items per page, used both as the request size and as the divisor that gives the next page
     * index.
     */
    public static final int pageSize = 20;
    /**
     * Total item count reported by the last successful response; static, so every instance shares
     * it and each load overwrites it.
     */
    public static int maxResults = 0;
    /**
     * Most recent successful response; null until the first success.
     */
    public MinhasRedacoesResultVO result;
    public TextView labelEmpty;
    /**
     * Copied from the session in get(), so the request uses the user who was logged in when the
     * handler was built.
     */
    int userId;
    String email;
    private MinhasRedacoesListAdapter adapter;
    /**
     * Caller-owned list that success appends to in place before it notifies the adapter.
     */
    private List<RedacaoInfo> items;

    private MinhasRedacoesRequestHandler(AppCompatActivity context) {
        super(context);
    }

    public static MinhasRedacoesRequestHandler get(AppCompatActivity context, List<RedacaoInfo> itemsList, MinhasRedacoesListAdapter adapter, TextView labelEmpty) {
        MinhasRedacoesRequestHandler instance = new MinhasRedacoesRequestHandler(context);
        instance.items = itemsList;
        instance.labelEmpty = labelEmpty;
        instance.adapter = adapter;

        // Requires a logged-in user, because the email and id are read directly from the session
        // user.
        User user = SessionManager.instance().getUser(context);

        instance.email = user.email;
        instance.userId = user.id;

        return instance;
    }

    @Override
    protected void doRequest() {
        // The page index is the zero-based count of pages already loaded. With 40 items and
        // pageSize 20 it requests page 2, and 45 items also give 2, since int division floors.
        RestClient.instance().getService().listMinhasRedacoes(email, pageSize, adapter.getItemCount() / pageSize, userId, this);
    }

    @Override
    public void success(MinhasRedacoesResultVO result, Response response) {
        finish(true);
        Logger.d(getInstanceName() + " success");

        // Visibility follows this response alone: zero items shows the label and one or more items
        // hides it.
        labelEmpty.setVisibility(result.itens.length > 0 ? View.GONE : View.VISIBLE);

        this.result = result;
        this.maxResults = result.qtdItensTotal;

        // Items are appended rather than replaced, so each load grows the list, and the adapter's
        // larger count moves the next request to the following page.
        Collections.addAll(items, result.itens);
        adapter.notifyDataSetChanged();
        Logger.d(String.valueOf(result.qtdItensTotal));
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
                // Statuses with their own message are listed here; any other code shows the
                // generic text with the number appended.
                switch(error.getResponse().getStatus()) {
                    case 400:
                        showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.login_error_400));
                    break;
                    case 404:
                        showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.http_error_404));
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
                showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.retrofit_generic_fail_message));
                break;
        }
    }
}
