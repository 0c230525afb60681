/*
 * Turns a list of maps of ItemAvaliacao into list-view rows, each inflated from avaliacao_item and
 * showing a title and a grade taken from the item's JSON. getView takes the map at the row's
 * position, then the item stored in that map under the same position as its key. A ViewHolder kept
 * on the row's tag caches the two text views. getItemViewType and getViewTypeCount give each
 * position its own view type, so a row view is reused only for its own position.
 */
package br.com.raltator.notamil.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.raltator.notamil.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AvaliacaoViewAdapter extends BaseAdapter {

	private ArrayList<HashMap<Integer, ItemAvaliacao>> listData;
	private LayoutInflater layoutInflater;
	private OnItemSelectedListener mListener;
	private Context context;
	/**
	 * Overwritten on every getView call; between calls it refers only to the holder of the last
	 * row bound.
	 */
	private ViewHolder holder;

	public AvaliacaoViewAdapter(Context context,
								ArrayList<HashMap<Integer, ItemAvaliacao>> listData) {
		this.listData = listData;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the map, so callers of getItem get back
		// the index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static interface OnItemSelectedListener {
		public void onSelected();
	}

	public void setOnSelectedListener(OnItemSelectedListener l) {
		mListener = l;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final HashMap<Integer, ItemAvaliacao> map = listData.get(position);
		// The map at index 3 must hold its item under key 3; a missing key gives null, and the
		// getJSON call below then throws.
		ItemAvaliacao itemAvaliacao = map.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.avaliacao_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.nota = (TextView) convertView.findViewById(R.id.txt_nota1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject objJSON = itemAvaliacao.getJSON();
		String name;
		String nota;
		String divida_id;
		String user_name;
		int type;
		// The keys are read in order, and the first missing or wrongly typed one throws before
		// either setText runs, so that row keeps the text it already had.
		try {
			name = objJSON.getString("name");
			nota = objJSON.getString("nota_total");
			divida_id = objJSON.getString("divida_id");
			user_name = objJSON.getString("user_name");
			type = objJSON.getInt("type");

			holder.title.setText(name);
			holder.nota.setText(nota);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Each position is its own view type (0 to count-1), so a recycled view only comes back to
		// the same position. A list view needs at least one type, even when empty.
		return Math.max(getCount(), 1);
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	static class ViewHolder {
		public TextView title, nota, vocabulario, ortografia;
		public Button click, click2;
		public ImageButton show, hide, show2, hide2, show3, hide3;
		public RelativeLayout relative;
		RelativeLayout proposta1, proposta2, proposta3;
		
	}

}
