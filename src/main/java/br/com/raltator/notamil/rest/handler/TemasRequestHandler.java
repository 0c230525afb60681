/*
 * Loads essay themes one page at a time and feeds them to a recycler adapter. get() takes the
 * adapter, whose current item count later decides which page doRequest asks for. On success each
 * item parses its modalities, then the response and its total are recorded, and the items are
 * added to the adapter. failure turns the error kind or HTTP status into an alert.
 */
package br.com.raltator.notamil.rest.handler;

import android.support.v7.app.AppCompatActivity;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.model.TemaRedacaoListItem;
import br.com.raltator.notamil.rest.RestClient;
import br.com.raltator.notamil.rest.model.TemasListResultVO;
import br.com.raltator.notamil.view.adapter.TemasRecyclerViewAdapter;

import com.orhanobut.logger.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TemasRequestHandler extends AbstractResquestHandler implements Callback<TemasListResultVO> {
    /**
     * Six themes per page; it is also the divisor that gives the next page index.
     */
    public static final int pageSize = 6;
    /**
     * Total reported by the last successful load; static, so every instance shares it and each
     * load overwrites it.
     */
    public static int maxResults = 0;
    /**
     * Most recent successful response; null until the first success.
     */
    public TemasListResultVO result;
    private TemasRecyclerViewAdapter adapter;

    private TemasRequestHandler(AppCompatActivity context) {
        super(context);
    }

    public static TemasRequestHandler get(AppCompatActivity context, TemasRecyclerViewAdapter adapter) {
        TemasRequestHandler instance = new TemasRequestHandler(context);
        instance.adapter = adapter;

        return instance;
    }

    @Override
    protected void doRequest() {
        // The page index is the zero-based count of pages already loaded. With 12 items and
        // pageSize 6 it requests page 2, and 14 items also give 2, since int division floors.
        RestClient.instance().getService().listTemas(pageSize, adapter.getItemCount() / pageSize, this);
    }

    @Override
    public void success(TemasListResultVO result, Response response) {
        finish(true);
        Logger.d(getInstanceName() + " success");

        // Modalities are parsed on every item before the list reaches the adapter, so the adapter
        // only receives parsed items.
        for (TemaRedacaoListItem item : result.itens) {
            item.parseModalidades();
        }

        this.result = result;
        this.maxResults = result.qtdItensTotal;

        // Items are appended through the adapter, and its larger count moves the next request to
        // the following page.
        adapter.addItems(result.itens);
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
                // Listed statuses get their own message; any other code, for example 503, shows
                // the generic text followed by the number.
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
            // Retrofit's CONVERSION kind, and any other kind not listed above, ends here.
            default:
                showAlert(responseContext.getString(R.string.dialog_title_error), responseContext.getString(R.string.retrofit_generic_fail_message));
                break;
        }
    }
}
