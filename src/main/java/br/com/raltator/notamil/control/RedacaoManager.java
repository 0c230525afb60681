/*
 * Runs the two-step dialog flow for sending an essay to a reviewer: a help dialog explaining the
 * reviewer options appears first, and only its continue button opens the dialog with a spinner of
 * reviewers. The send button of that second dialog fires the send request, reusing the caller's
 * handler as owner and its loader view. A lazily created singleton supplies the instance, and
 * editInfo is a static slot any caller can read or set.
 */
package br.com.raltator.notamil.control;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.model.CorretoresListItem;
import br.com.raltator.notamil.rest.handler.AbstractResquestHandler;
import br.com.raltator.notamil.rest.handler.SendRedacaoRequestHandler;
import br.com.raltator.notamil.rest.model.GetRedacaoResultVO;

public class RedacaoManager {
	public static GetRedacaoResultVO editInfo;
	private static RedacaoManager mInstance;

    /**
     * context must be an AppCompatActivity because the send button casts it; the spinner lists
     * corretores_list entries, each shown through its toString.
     */
    public void showCorretores(final Context context, CorretoresListItem[] corretores_list, final int redacaoId, final AbstractResquestHandler ownerHandler){
        final AlertDialog.Builder	sendDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater							inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View                                    myLayout = inflater.inflate(R.layout.send_essay_dialog_view, null);

        final Spinner spinner = (Spinner) myLayout.findViewById(R.id.spinner_professores);

        ArrayAdapter<CorretoresListItem> adapter = new ArrayAdapter<>(
                myLayout.getContext(), android.R.layout.simple_spinner_item, corretores_list);

        spinner.setAdapter(adapter);

        sendDialogBuilder.setView(myLayout);

        sendDialogBuilder.setTitle(context.getString(R.string.send_redacao));

        sendDialogBuilder.setPositiveButton(context.getString(R.string.send).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

                // Reads the reviewer shown in the spinner when the button is pressed; its id and
                // redacaoId go to the send request.
                CorretoresListItem selectedItem = (CorretoresListItem)spinner.getSelectedItem();
                dialog.dismiss();
                SendRedacaoRequestHandler.get((AppCompatActivity) context, redacaoId, selectedItem.id).setOwner(ownerHandler).setLoader(ownerHandler.getLoaderView()).go();
            }

        });

        sendDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        sendDialogBuilder.create();

        // Built with the application context, so it does not take the activity's theme; the
        // padding values are raw pixels.
        final TextView myView = new TextView(context.getApplicationContext());
        myView.setPadding(32, 32, 32, 16);
        // The help string holds HTML markup that fromHtml turns into styled text.
        myView.setText(Html.fromHtml(context.getString(R.string.reviewer_options_help_text)));
        myView.setTextSize(14);
        myView.setTextColor(context.getResources().getColor(R.color.textColor_gray));
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setTitle(context.getString(R.string.dialog_title_modalidades_correcao));
        alertbox.setView(myView);
        alertbox.create();


        // the send dialog is only shown after the help dialog is confirmed
        alertbox.setPositiveButton("CONTINUAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
				sendDialogBuilder.show();
            }

        });
        // The help dialog has no cancel button, so dismissing it with back or an outside tap ends
        // the flow without ever showing the send dialog.
        alertbox.show();
    }
	
	/**
	 * Creates the manager on the first call and returns that same object afterwards.
	 */
	public static RedacaoManager instance(){
		if(mInstance == null){
			mInstance = new RedacaoManager();
		}
		return mInstance;
	}
}
