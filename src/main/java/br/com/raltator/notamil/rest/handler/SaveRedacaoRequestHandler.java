/*
 * Saves an essay, either as a new one or as an update, can upload a photo for it, and can start
 * sending it for correction afterwards. The getSavePayload overloads build the body: one creates a
 * new essay of a given type, the other an update carrying the essay's id. doRequest chooses the
 * update or create endpoint from the payload's exact runtime class. success writes the returned id
 * onto the FazerRedacao activity, then either hands the photo to UploadImageRedacaoHandler with
 * this handler as owner, or ends the save and shows a snackbar. A successful finish starts the
 * send when autoSend is set, and failure reports the save error, adding size limits read from the
 * error body for statuses 425 and 426.
 */
package br.com.raltator.notamil.rest.handler;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.interfaces.ProgressListener;
import br.com.raltator.notamil.rest.RestClient;
import br.com.raltator.notamil.rest.model.CreateRedacaoRequestVO;
import br.com.raltator.notamil.rest.model.SaveRedacaoResultVO;
import br.com.raltator.notamil.rest.model.UpdateRedacaoRequestVO;
import br.com.raltator.notamil.rest.model.User;
import br.com.raltator.notamil.view.activity.FazerRedacao;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nispok.snackbar.Snackbar;
import com.orhanobut.logger.Logger;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import util.Utils;

public class SaveRedacaoRequestHandler extends AbstractResquestHandler implements Callback<SaveRedacaoResultVO> {
    /**
     * Values for tipoRedacao; the update overload always uses TIPO_TEXTO.
     */
    public static String TIPO_TEXTO = "TEXTO";
    public static String TIPO_IMAGEM = "IMAGEM";
    /**
     * Optional; when null, the onStartup and onComplete notifications are skipped.
     */
    ProgressListener progressListener;
    CreateRedacaoRequestVO payload;
    /**
     * Must be non-null: success without a photo and finish(true) both unbox it.
     */
    protected Boolean autoSend;
    String email;
    /**
     * Optional photo; when set, the save is not finished in success but continues through the
     * upload handler.
     */
    private File photo;

    private SaveRedacaoRequestHandler(AppCompatActivity context) {
        super(context);
    }

    /**
     * Reads the user's email from the session at build time, so a logged-in user is required.
     */
    public static SaveRedacaoRequestHandler get(AppCompatActivity context, CreateRedacaoRequestVO payload, File photo, ProgressListener progressListener, Boolean autoSend) {
        SaveRedacaoRequestHandler instance = new SaveRedacaoRequestHandler(context);
        instance.photo = photo;
        instance.payload = payload;
        instance.autoSend = autoSend;
        instance.progressListener = progressListener;
        instance.email = SessionManager.instance().getUser(context).email;

        return instance;
    }

    /**
     * Builds a create body whose type the caller chooses, for example TIPO_TEXTO or TIPO_IMAGEM;
     * like the update overload, it always authorises publication and hides the author.
     */
    public static CreateRedacaoRequestVO getSavePayload(Activity c, String title, String body, int idModalidadeTema, String tipoRedacao) {
        User user = SessionManager.instance().getUser(c);
        CreateRedacaoRequestVO payload = new CreateRedacaoRequestVO();

        payload.alunoId = user.id;
        payload.idModalidadeTema = idModalidadeTema;
        payload.tipoRedacao = tipoRedacao;
        payload.titulo = title;
        payload.corpo = body;

        payload.publicacaoAutorizada = true;
        payload.ocultaAutor = true;

        return payload;
    }

    /**
     * Overload chosen by an int last argument instead of a String; it returns an
     * UpdateRedacaoRequestVO under the create type, which is how doRequest later recognises it.
     */
    public static CreateRedacaoRequestVO getSavePayload(Activity c, String title, String body, int idModalidadeTema, int idRedacao) {
        User user = SessionManager.instance().getUser(c);
        UpdateRedacaoRequestVO payload = new UpdateRedacaoRequestVO();

        payload.id = idRedacao;
        payload.alunoId = user.id;
        payload.idModalidadeTema = idModalidadeTema;
        payload.tipoRedacao = TIPO_TEXTO;
        payload.titulo = title;
        payload.corpo = body;

        payload.publicacaoAutorizada = true;
        payload.ocultaAutor = true;

        return payload;
    }

    @Override
    protected void doRequest() {
        // The listener is told about the start before the request is queued.
        if (progressListener != null) progressListener.onStartup();
        // Exact class comparison rather than instanceof: only an UpdateRedacaoRequestVO itself
        // goes to the update endpoint, and any other class, subclasses included, is saved as new.
        if (payload.getClass() == UpdateRedacaoRequestVO.class) {
            Logger.d("update");
            RestClient.instance().getService().updateRedacao(email, (UpdateRedacaoRequestVO) payload, this);
        }else {
            Logger.d("save");
            RestClient.instance().getService().saveRedacao(email, payload, this);
        }
    }

    /**
     * The cast requires responseContext to be a FazerRedacao; the returned id is stored first, so
     * it is set on every path below, even when the upload is skipped.
     */
    @Override
    public void success(SaveRedacaoResultVO result, Response response) {

        ((FazerRedacao)responseContext).idRedacao = result.id;

        // With a photo, the save stays open and the same progress listener is passed on to the
        // upload.
        if (photo != null) {

            if (responseContext == null || responseContext.isFinishing()) {

                Logger.d("Canceling photo upload, looks like the user has navigated away");

            } else {
                UploadImageRedacaoHandler.get(responseContext, result.id, photo, progressListener)
                        .setOwner(this)
                        .go();
            }
        } else {
            finish(true);

            // With autoSend the snackbar is skipped, because the finish(true) call just above has
            // already started the send.
            if (!autoSend) {

                // Same class test as in doRequest, choosing between the update and the create
                // message.
                if (payload.getClass() == UpdateRedacaoRequestVO.class) {
                    Utils.showSnackbar(responseContext, "As atualizações foram salvas", Snackbar.SnackbarDuration.LENGTH_LONG);
                } else {
                    Utils.showSnackbar(responseContext, "Redação salva com sucesso", Snackbar.SnackbarDuration.LENGTH_LONG);
                }

            }
        }
    }

    /**
     * A save ends here: from success without a photo, or from the owned upload handler with one.
     * A successful end starts the automatic send, so a photo is stored before the essay is sent.
     */
    @Override
    protected void finish(Boolean success) {
        super.finish(success);
        if (success && autoSend) {
            ((FazerRedacao) responseContext).requestSendRedacao();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // finish(false) never starts the send, because finish checks success before autoSend.
        finish(false);

        // This is the only place in this handler that calls onComplete.
        if (progressListener != null) progressListener.onComplete();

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
                    // Statuses 425 and 426 append the limit taken from the error body, for example
                    // a body of {"tamanhoMaximo":3000} adds " (3000)" after the message.
                    case 425:
                        showAlert(errorTitle, responseContext.getString(R.string.send_response_too_many_chars)+getJsonMessage(error, "tamanhoMaximo"));
                        break;
                    case 426:
                        showAlert(errorTitle, responseContext.getString(R.string.send_response_too_few_chars)+getJsonMessage(error,"tamanhoMinimo"));
                        break;
                    case 599:
                        showAlert(errorTitle, responseContext.getString(R.string.http_error_599));
                        break;
                    default:
                        showAlert(errorTitle, responseContext.getString(R.string.save_redacao_error));
                        break;
                }
                break;
            default:
                showAlert(errorTitle, responseContext.getString(R.string.save_redacao_error));
                break;
        }
    }

    /**
     * Reads the raw error body, parses it as a JSON object and returns the named member as "
     * (value)", or an empty string if the member is missing; it requires the body to be a
     * TypedByteArray holding a JSON object, and a string member keeps its quotes because
     * JsonElement.toString prints JSON.
     */
    private String getJsonMessage(RetrofitError error, String elementName) {
        String json = new String(((TypedByteArray)error.getResponse().getBody()).getBytes());
        JsonObject jobj = new Gson().fromJson(json, JsonObject.class);
        JsonElement jElement = jobj.get(elementName);
        return jElement != null ? " ("+jElement.toString()+")" : "";
    }
}
