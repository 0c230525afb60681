/*
 * Uploads a photo of an essay to the server as a multipart PUT and reports the outcome to the
 * user. A handler is built only through get, which stores the photo, progress listener and essay
 * id and reads the session user's email for the username header. doRequest then sends the file
 * wrapped so that upload progress reaches the listener. The upload service calls success or
 * failure on this same object; each ends the request through finish, notifies the listener and
 * shows an alert, and success also writes the returned image URL onto the calling activity.
 */
package br.com.raltator.notamil.rest.handler;

import android.support.v7.app.AppCompatActivity;
import android.webkit.MimeTypeMap;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.interfaces.ProgressListener;
import br.com.raltator.notamil.model.RedacaoInfo;
import br.com.raltator.notamil.rest.RestClient;
import br.com.raltator.notamil.rest.model.UploadImageRedacaoResultVO;
import br.com.raltator.notamil.rest.model.User;
import br.com.raltator.notamil.view.activity.FazerRedacao;

import com.orhanobut.logger.Logger;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import util.ProgressiveTypedFile;
import util.Utils;

public class UploadImageRedacaoHandler
        extends AbstractResquestHandler
        implements Callback<UploadImageRedacaoResultVO> {

    /**
     * Filled by get and read by doRequest; they keep the values given at build time.
     */
    File photo;
    String email;
    int redacaoId;
    ProgressListener progressListener;

    public RedacaoInfo result;

    /**
     * Private, so instances come only from get, which sets every field doRequest needs.
     */
    private UploadImageRedacaoHandler(AppCompatActivity context) {
        super(context);
    }

    public static UploadImageRedacaoHandler get(AppCompatActivity context,
                                                int redacaoId,
                                                File photo,
                                                ProgressListener progressListener) {
        UploadImageRedacaoHandler handler = new UploadImageRedacaoHandler(context);

        handler.photo = photo;
        handler.progressListener = progressListener;

        // The email is read once here, so a later change of session user does not alter this
        // request's header.
        User user = SessionManager.instance().getUser(context);
        handler.email = user.email;
        handler.redacaoId = redacaoId;

        return handler;
    }

    @Override
    protected void doRequest() {
        // The type is always looked up for the jpeg extension, whatever the photo file's own name
        // says.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpeg");
        RestClient.instance().getUploadService().uploadImageRedacao(email,
                redacaoId,
                new ProgressiveTypedFile(mimeType, photo, progressListener),
                this);
    }

    @Override
    public void success(UploadImageRedacaoResultVO uploadImageRedacaoResultVO, Response response) {
        // finish runs before the listener and the activity are touched, on this path and on the
        // failure path alike.
        finish(true);
        if (progressListener != null) {
            progressListener.onComplete();
        }

        // The handler must have been built with a FazerRedacao activity; any other activity makes
        // this cast throw ClassCastException.
        FazerRedacao redacaoActivity = (FazerRedacao)responseContext;
        redacaoActivity.photoURL = uploadImageRedacaoResultVO.url;

        Logger.d(getInstanceName() + " success - id >" + this.redacaoId);
        Utils.showAlert(this.responseContext, "Enviar Imagem", "Imagem enviada com sucesso.");
    }

    @Override
    public void failure(RetrofitError error) {
        finish(false);
        if (progressListener != null) {
            progressListener.onComplete();
        }

        // Used by the NETWORK and UNEXPECTED branches; the other branches fetch the same title
        // string again.
        String errorTitle = this.responseContext.getString(R.string.dialog_title_error);

        Logger.d(getInstanceName() + " failure");

        // Each kind maps to one alert; kinds not listed fall to the generic failure message.
        switch (error.getKind()) {
            case NETWORK:
                showAlert(errorTitle, responseContext.getString(R.string.network_error));

                break;
            case HTTP:
                // Only HTTP errors reach here, so a response with a status is read. A status of
                // 503, for example, matches no case and shows the default text with "503"
                // appended.
                switch (error.getResponse().getStatus()) {
                    case 400:
                        showAlert(
                                this.responseContext.getString(R.string.dialog_title_error),
                                this.responseContext.getString(R.string.login_error_400));

                        break;
                    case 599:
                        showAlert(
                                this.responseContext.getString(R.string.dialog_title_error),
                                this.responseContext.getString(R.string.http_error_599));

                        break;
                    case 404:
                        showAlert(
                                this.responseContext.getString(R.string.dialog_title_error),
                                this.responseContext.getString(R.string.http_error_404));
                        break;
                    default:
                        showAlert(
                                this.responseContext.getString(R.string.dialog_title_error),
                                this.responseContext.getString(R.string.default_http_error) + error.getResponse().getStatus());
                        break;
                }
                break;
            case UNEXPECTED:
                showAlert(errorTitle, responseContext.getString(R.string.unexpected_error));

                break;
            default:
                showAlert(
                        this.responseContext.getString(R.string.dialog_title_error),
                        this.responseContext.getString(R.string.retrofit_generic_fail_message));

                break;
        }
    }
}
