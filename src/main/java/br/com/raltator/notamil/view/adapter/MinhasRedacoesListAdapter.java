/*
 * RecyclerView adapter for the user's essays, bound from the RedacaoInfo list the caller passes
 * in, which it changes in place when a row is deleted. onBindViewHolder fills each row and sets
 * button visibility from the essay's status. Edit and delete show for any status except corrected,
 * awaiting correction and in correction; view, grade and stars show only for corrected essays.
 * Edit starts a GetRedacaoRequestHandler and view starts a LaudoRequestHandler, both with the
 * loadingContainer loader. Delete asks for confirmation, removes the row at once, then sends
 * deleteRedacao with the session user's email; DeleteRedacaoCallback only reports a failure with a
 * toast.
 */
package br.com.raltator.notamil.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.raltator.notamil.Constants;
import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.model.RedacaoInfo;
import br.com.raltator.notamil.model.RedacaoStatus;
import br.com.raltator.notamil.rest.RestClient;
import br.com.raltator.notamil.rest.handler.GetRedacaoRequestHandler;
import br.com.raltator.notamil.rest.handler.LaudoRequestHandler;
import br.com.raltator.notamil.rest.model.DeleteRedacaoResultVO;
import br.com.raltator.notamil.rest.model.User;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MinhasRedacoesListAdapter extends RecyclerView.Adapter<MinhasRedacoesListAdapter.ListItemViewHolder> {

	private List<RedacaoInfo> items;
	private SparseBooleanArray selectedItems;
	private Context context;
	/**
	 * Hosts the delete dialog and supplies its OK label; the dialog's title and message text come
	 * from the clicked view's context.
	 */
	private Activity parentActivity;
	/**
	 * Each of these two fields keeps the handler started by the last edit or view click and is
	 * replaced on every click.
	 */
	GetRedacaoRequestHandler handler;
	LaudoRequestHandler avaliacaoHandler;

	public MinhasRedacoesListAdapter(List<RedacaoInfo> redacaoInfoData, Context context, Activity parentActivity) {
		this.context = context;
		this.parentActivity = parentActivity;
		// Only the list is checked; context and parentActivity are stored as given.
		if (redacaoInfoData == null) {
			throw new IllegalArgumentException("redacaoInfoData must not be null");
		}
		items = redacaoInfoData;
		selectedItems = new SparseBooleanArray();
	}

	@Override
	public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.
				from(viewGroup.getContext()).
				inflate(R.layout.item_essay, viewGroup, false);

		return new ListItemViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final ListItemViewHolder viewHolder, final int position) {
		final RedacaoInfo redacaoInfo = items.get(position);

		final int redacaoId = redacaoInfo.id;
		if (redacaoInfo.endImagemTema != null) {
			Picasso.with(viewHolder.photo.getContext())
					.load(Uri.parse(redacaoInfo.endImagemTema))
					.into(viewHolder.photo);
		}

		viewHolder.tituloTema.setText(String.valueOf(redacaoInfo.tituloTema));

        // A null titulo becomes the fixed label "Sem título", which the delete dialog also shows.
        String titulo;
        if(redacaoInfo.titulo != null) {
            titulo = String.valueOf(redacaoInfo.titulo);
        } else {
            titulo = "Sem título";
        }

		viewHolder.titulo.setText(titulo);
        viewHolder.datInclusao.setText(dateConvert(redacaoInfo.datInclusao));
		String situacao = Constants.getRedacaoStatus(redacaoInfo.situacao);
		viewHolder.situacao.setText(String.valueOf(situacao));
		viewHolder.nota.setText(String.valueOf(redacaoInfo.pontuacao));
		// A rating of zero or less empties the bar, so a recycled row shows no old stars. The bar is
		// shown only for CORRIGIDA.
		if (redacaoInfo.qtdEstrelasAvaliacaoCorrecao > 0) {
			viewHolder.stars.setRating(redacaoInfo.qtdEstrelasAvaliacaoCorrecao);
		} else {
			viewHolder.stars.setRating(0);
		}

		// A null endImagemTema makes Uri.parse throw NullPointerException, which is caught and
		// logged, leaving the photo as it was.
		try {
			Uri imgUri = Uri.parse(redacaoInfo.endImagemTema);
			if (viewHolder.photo != null) {
				Picasso.with(viewHolder.photo.getContext())
						.load(imgUri)
						.resize(110, 60)
						.centerCrop()
						.into(viewHolder.photo);
			} else {
				viewHolder.photo.setImageResource(R.drawable.thumb_default);
			}
		} catch (NullPointerException e) {
			Logger.e(e.getMessage());
		}

		// The status is compared as text, so the RedacaoStatus constants must equal the string
		// form of situacao.
		String typeStatus = String.valueOf(redacaoInfo.situacao);

		// Any status outside the three listed, including one RedacaoStatus does not name, shows
		// edit and delete.
		viewHolder.editar.setVisibility(
				typeStatus.equals(RedacaoStatus.CORRIGIDA) || typeStatus.equals(RedacaoStatus.AGUARDANDO_CORRECAO) || typeStatus.equals(RedacaoStatus.EM_CORRECAO)  ?
						View.GONE : View.VISIBLE);

		viewHolder.excluir.setVisibility(
				typeStatus.equals(RedacaoStatus.CORRIGIDA) || typeStatus.equals(RedacaoStatus.AGUARDANDO_CORRECAO) || typeStatus.equals(RedacaoStatus.EM_CORRECAO)  ?
						View.GONE : View.VISIBLE);

		// The view button and the grade area, text and stars appear only for CORRIGIDA.
		viewHolder.visualizar.setVisibility(
				typeStatus.equals(RedacaoStatus.CORRIGIDA)  ?
						View.VISIBLE : View.GONE);

		viewHolder.nota.setVisibility(
				typeStatus.equals(RedacaoStatus.CORRIGIDA)  ?
						View.VISIBLE : View.GONE);

		viewHolder.stars.setVisibility(
				typeStatus.equals(RedacaoStatus.CORRIGIDA)  ?
						View.VISIBLE : View.GONE);

		viewHolder.layout_nota.setVisibility(
				typeStatus.equals(RedacaoStatus.CORRIGIDA)  ?
						View.VISIBLE : View.GONE);

		viewHolder.visualizar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view's context is cast to AppCompatActivity, so this list must be shown in
				// such an activity; the result of go() is cast back to LaudoRequestHandler to keep
				// it in the field.
				avaliacaoHandler = (LaudoRequestHandler) LaudoRequestHandler.get((AppCompatActivity) v.getContext(), redacaoInfo)
						.setAnimatedLoader(R.id.loadingContainer).go();

			}
		});

		// The essay id rides on the button's tag and is read back at click time, so it matches the
		// row's latest binding.
		viewHolder.excluir.setTag(redacaoInfo.id);
		final String tituloRedacao = titulo;
		viewHolder.excluir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int idFromTag = (Integer) v.getTag();

				final Context context = v.getContext();

				AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(parentActivity);
				deleteDialogBuilder.setTitle(context.getString(R.string.dialog_title_excluir_redacao));

				// Built as HTML so the title shows in bold after the resource text, followed by a
				// question mark.
				deleteDialogBuilder.setMessage(
						Html.fromHtml(context.getString(R.string.dialog_text_delete_redacao) + "<b>" + tituloRedacao + "</b>?"));

				deleteDialogBuilder.setPositiveButton(parentActivity.getString(R.string.dialog_button_label_OK),
						new DialogInterface.OnClickListener(){

							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();

								// The row leaves the list before the server answers; if the
								// request fails, only a toast follows. position is the value
								// captured at bind time, kept current because removeAt rebinds the
								// rows after it.
								removeAt(position);


								Logger.e("%d", idFromTag);




								// Needs a logged-in user, since its email is read directly to send
								// the delete.
								User user = SessionManager.instance().getUser(context);

								RestClient.instance().getService().deleteRedacao(
										user.email,
										idFromTag,
										new DeleteRedacaoCallback(context));
							}
						});

				deleteDialogBuilder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();

							}
						});
				deleteDialogBuilder.create();
				deleteDialogBuilder.show();

			}
		});

		viewHolder.editar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler = (GetRedacaoRequestHandler) GetRedacaoRequestHandler.get((AppCompatActivity) v.getContext(), redacaoInfo.id)
						.setAnimatedLoader(R.id.loadingContainer).go();

			}
		});
	}

	/**
	 * Example: with 5 items, removing position 1 leaves 4. The rows are told of the removal at 1
	 * and of a change from 1 over 4 positions, which rebinds every row after it so each click
	 * listener gets its new position.
	 */
	public void removeAt(int position) {
		items.remove(position);
		notifyItemRemoved(position);
		notifyItemRangeChanged(position, items.size());
	}

	/**
	 * Formats milliseconds since the epoch in the device's default time zone and locale, with the
	 * month spelled out and the quoted 'de' kept as literal text.
	 */
	private String dateConvert(long input){
		Date date = new Date(input);
		SimpleDateFormat df2 = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy");
		return df2.format(date);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
		ImageView photo;
		TextView datInclusao;
		TextView tituloTema;
		TextView titulo;
		TextView situacao;
		Button visualizar;
		Button excluir;
		Button editar;
		RelativeLayout layout_nota;
		TextView nota;
		RatingBar stars;
		int id;

		public ListItemViewHolder(View itemView) {
			super(itemView);
			photo = (ImageView) itemView.findViewById(R.id.image5);
			datInclusao = (TextView) itemView.findViewById(R.id.date);
			tituloTema = (TextView) itemView.findViewById(R.id.txt_tema);
			titulo = (TextView) itemView.findViewById(R.id.txt_title);
			situacao = (TextView) itemView.findViewById(R.id.status);
			visualizar = (Button) itemView.findViewById(R.id.visualizar);
			excluir = (Button) itemView.findViewById(R.id.excluir);
			editar = (Button) itemView.findViewById(R.id.editar);
			layout_nota = (RelativeLayout) itemView.findViewById(R.id.nota);
			nota = (TextView) itemView.findViewById(R.id.txt_nota);
			stars = (RatingBar) itemView.findViewById(R.id.rating);


		}

	}

	/**
	 * Success does nothing, as the row was already removed; failure shows a long toast on the
	 * context captured when the delete was confirmed.
	 */
	public class DeleteRedacaoCallback implements Callback<DeleteRedacaoResultVO> {

		Context context;


		public DeleteRedacaoCallback(Context context) {
			this.context = context;
		}

		@Override
		public void success(DeleteRedacaoResultVO result, Response response) {

		}


		@Override
		public void failure(RetrofitError error) {
			Toast.makeText(context, R.string.error_deleting_redacao, Toast.LENGTH_LONG).show();
		}
	}



}
