/*
 * Renders the general analysis and the per-paragraph comments of the last essay report, read from
 * the static LaudoResultVO.lastResult. onCreateView inflates the layout and fills the analysis
 * text. Then, for each paragraph comment, it inflates a paragrafo_item view, sets its title and
 * comment, starts an asynchronous Picasso load of its face image, and appends the view to the
 * paragraph list.
 */
package br.com.raltator.notamil.view.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.rest.model.LaudoResultVO;

import com.squareup.picasso.Picasso;

public class AnaliseFragment extends Fragment {

    LaudoResultVO laudo;
    View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_analise, container, false);
        // Reads the shared static result, so it has to be set before this view is created; a null
        // here throws on the next line.
        laudo = LaudoResultVO.lastResult;

        TextView analise = (TextView)rootView.findViewById(R.id.analise);
        analise.setText(laudo.analiseGeral);

        LinearLayout layoutParagrafos = (LinearLayout)rootView.findViewById(R.id.layout_paragrafos);

        for(LaudoResultVO.ComentarioVO item : laudo.comentariosParagrafos){

            // Inflated without a parent, so the item root's layout parameters are not resolved
            // against layoutParagrafos; addView below attaches it.
            View child = inflater.inflate(R.layout.paragrafo_item, null);
            LinearLayout layout = (LinearLayout)child.findViewById(R.id.paragrafos_analise);

            TextView Paragrafo = (TextView) child.findViewById(R.id.titulo);
            Paragrafo.setText(item.paragrafo);

            TextView comentario = (TextView) child.findViewById(R.id.comentario) ;
            comentario.setText(item.comentario);


            ImageView carinhaAnalise = (ImageView) child.findViewById(R.id.carinha) ;
            // The image URL is the end_imagem string resource with the item's endImagem appended
            // as is, with no separator added.
            String carinhaURL = getString(R.string.end_imagem) + item.endImagem;
            Picasso.with(carinhaAnalise.getContext())
                    .load(Uri.parse(carinhaURL))
                    .into(carinhaAnalise);

            layoutParagrafos.addView(child);
        }

        return rootView;
    }

}
