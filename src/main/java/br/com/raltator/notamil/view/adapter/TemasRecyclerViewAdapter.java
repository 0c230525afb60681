/*
 * RecyclerView adapter for essay themes that can be filtered by title. It keeps two lists: items,
 * the ones bound and counted, and unfilteredItems, the full set. TemaFilter builds a new list from
 * unfilteredItems off the main thread, and publishResults swaps it into items. Each row shows one
 * button per modality the theme has (ENEM, FUVEST or concurso), each carrying its modality name as
 * a tag. A click looks that modality up in the theme and starts the activity from
 * Intents.goToFazerRedacaoFromTema with the modality's id and URL; addItems grows both lists.
 */
package br.com.raltator.notamil.view.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.raltator.notamil.Constants;
import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.Intents;
import br.com.raltator.notamil.model.TemaRedacaoListItem;
import br.com.raltator.notamil.rest.model.ModalidateVO;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TemasRecyclerViewAdapter extends RecyclerView.Adapter<TemasRecyclerViewAdapter.ListItemViewHolder>
		implements Filterable{

	private List<TemaRedacaoListItem> items;
	private List<TemaRedacaoListItem> unfilteredItems;
	private SparseBooleanArray selectedItems;

	public TemasRecyclerViewAdapter(List<TemaRedacaoListItem> data) {
		if (data == null) {
			throw new IllegalArgumentException("temaInfoData must not be null");
		}
		items = data;
		// The data must be an ArrayList, or this cast throws ClassCastException. items is the
		// caller's list itself, while the clone is a shallow copy that shares the same theme
		// objects.
		unfilteredItems = (List) ((ArrayList) data).clone();
		selectedItems = new SparseBooleanArray();
	}

	@Override
	public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.
				from(viewGroup.getContext()).
				inflate(R.layout.item_demo_01, viewGroup, false);

		return new ListItemViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ListItemViewHolder viewHolder, final int position) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// right margin of each button except last ...
		params.setMargins(0, 0, 30, 0);

		final TemaRedacaoListItem tema = items.get(position);

		viewHolder.name.setText(String.valueOf(tema.titulo));
		viewHolder.date.setText(dateConvert(tema.datInclusao));
		// Set on every bind, so a recycled row never keeps a button from the theme it showed
		// before.
		viewHolder.enem.setVisibility(tema.hasEnem ? View.VISIBLE : View.GONE);
		viewHolder.fuvest.setVisibility(tema.hasFuvest ? View.VISIBLE : View.GONE);
		viewHolder.concurso.setVisibility(tema.hasConcurso ? View.VISIBLE : View.GONE);

		// Stays false if Uri.parse or Picasso throws, for example on a null endImagem; the photo
		// is then cleared and hidden so a recycled row shows no other theme's image.
		Boolean hasImage = false;
		try {
			Uri imgUri = Uri.parse(tema.endImagem);
			viewHolder.photo.setVisibility(View.VISIBLE);
			Picasso.with(viewHolder.photo.getContext())
					.load(imgUri)
					.resize(80, 60)
					.centerCrop()
					.into(viewHolder.photo);

			hasImage = true;

		} catch(Exception ex) {
			Logger.e(ex.getMessage());
		}

		if (!hasImage) {
			viewHolder.photo.setImageDrawable(null);
			viewHolder.photo.setVisibility(View.GONE);
		}

		// Rows whose position is not in selectedItems come out not activated.
		viewHolder.itemView.setActivated(selectedItems.get(position, false));

		// Only enem and fuvest get these params, both sharing the one object, while concurso keeps
		// the layout's own; the 30 is in pixels, not dp.
		if (tema.hasEnem){
			viewHolder.enem.setLayoutParams(params);
		}

		if (tema.hasFuvest){
			viewHolder.fuvest.setLayoutParams(params);
		}

		// All three buttons use the same handler, which tells them apart by the tag set in the
		// view holder.
		viewHolder.enem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickModalidade(v, tema);
			}
		});

		viewHolder.fuvest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickModalidade(v, tema);
			}
		});

        viewHolder.concurso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickModalidade(v, tema);
            }
        });

	}

	/**
	 * Nothing happens if the theme has no modality under the tag's name or that modality has no
	 * urlHtml.
	 */
	private void onClickModalidade(View v, TemaRedacaoListItem tema) {
        String selectedModalidadeName = v.getTag().toString();
        ModalidateVO modalidade = tema.getModalidadeFromNome(selectedModalidadeName);
        if (modalidade != null) {
            String urlTemaModalidade = modalidade.urlHtml;

            if (urlTemaModalidade != null) {
                v.getContext().startActivity(
                        Intents.goToFazerRedacaoFromTema(
                                v.getContext(),
                                0,
                                modalidade.id,
                                urlTemaModalidade));

            }
        }
	}

	/**
	 * Formats milliseconds since the epoch in the default time zone and locale, with the month
	 * spelled out.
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

	/**
	 * Compares sizes only. With 10 themes, a filter matching 3 gives true; an empty filter
	 * restores all 10 and gives false, and so does a filter that matches every theme.
	 */
	public Boolean isFiltered() {
		return items.size() != unfilteredItems.size();
	}

	public Filter getFilter() {
		return new TemaFilter();
	}

	public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
		ImageView photo;
		TextView name;
		TextView date;
		Button fuvest;
		Button enem;
		Button concurso;

		/**
		 * Tags are set once here, since each button's modality is fixed by the layout;
		 * onClickModalidade reads them.
		 */
		public ListItemViewHolder(View itemView) {
			super(itemView);

			photo = (ImageView) itemView.findViewById(R.id.image5);
			name = (TextView) itemView.findViewById(R.id.txt_title);
			date = (TextView) itemView.findViewById(R.id.txt_date);
			fuvest = (Button) itemView.findViewById(R.id.fuvest);
            fuvest.setTag(Constants.MODALIDADE_FUVEST);
			enem = (Button) itemView.findViewById(R.id.enem);
            enem.setTag(Constants.MODALIDADE_ENEM);
			concurso = (Button) itemView.findViewById(R.id.concurso);
            concurso.setTag(Constants.MODALIDADE_CONCURSO);
		}
	}

	private class TemaFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			// If there's nothing to filter on, return a copy of the original data, so the shown
			// list never is the full set itself
			if(constraint == null || constraint.length() <= 0) {
				results.values = new ArrayList<>(unfilteredItems);
				results.count = unfilteredItems.size();
			}
			else
			{
				List<TemaRedacaoListItem> filteredList = new ArrayList<>();
				// Trimmed before matching: a constraint of only spaces is not empty, trims to "",
				// and then matches every theme with a non-null title. containsIgnoreCase never
				// matches a null title.
				String filterStr = constraint.toString().trim();
				for (TemaRedacaoListItem searchItem : unfilteredItems) {
					if(StringUtils.containsIgnoreCase(searchItem.titulo, filterStr)) {
						filteredList.add(searchItem);
					}
				}

				results.values = filteredList;
				results.count = filteredList.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the main thread; after any filtering, items is a list the filter built and
			// no longer the caller's list.
			items = (List<TemaRedacaoListItem>)results.values;
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends to the list currently shown, filtered or not, and to a fresh copy of the full set,
	 * which then replaces it, so a filter still running keeps iterating the old one.
	 */
	public void addItems(TemaRedacaoListItem[] itens) {
		// Before any filter has run, items is the list given to the constructor, so the caller's
		// list grows too.
		Collections.addAll(items, itens);
		List<TemaRedacaoListItem> all = new ArrayList<>(unfilteredItems);
		Collections.addAll(all, itens);
		unfilteredItems = all;
		notifyDataSetChanged();
	}

	/**
	 * Returns the shown list itself, not a copy.
	 */
	public List<TemaRedacaoListItem> getItems() {
		return items;
	}


}
