/*
 * Shows the scored competencies of the last essay report, taken from the static
 * LaudoResultVO.lastResult. The header holds the title, date, total score and type; below it comes
 * one block per competency with its order, name and score, plus a face icon for each criterion. An
 * evaluate button opens AvaliarDialogFragment. When the launching intent carries canUpdate "true",
 * a rewrite button appears that requests the essay by id through GetRedacaoRequestHandler with an
 * animated loader in loadingContainer, which onResume hides again.
 */
package br.com.raltator.notamil.view.fragment;

import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.rest.handler.GetRedacaoRequestHandler;
import br.com.raltator.notamil.rest.model.CompetenciaVO;
import br.com.raltator.notamil.rest.model.LaudoResultVO;
import br.com.raltator.notamil.view.adapter.AvaliacaoViewAdapter;

import com.orhanobut.logger.Logger;

import util.Utils;

public class AvaliacaoFragment extends Fragment implements AvaliacaoViewAdapter.OnItemSelectedListener {
    View rootView ;
    LaudoResultVO laudo;
    String nome;

    public AvaliacaoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_avaliacao, container, false);
        laudo = LaudoResultVO.lastResult;

        // Read as a string extra; only the exact text "true" makes the rewrite button visible
        // below, while a missing extra or any other value leaves it as the layout defines.
        final String canUpdate = getActivity().getIntent().getStringExtra("canUpdate");

        String titulo = laudo.tituloRedacao;
        String data = Utils.utcLongToDateString(laudo.dataRedacao);
        String nota = Integer.toString(laudo.pontuacao);
        String tipoRedacao = laudo.tipoRedacao;

        Button btAvaliar = (Button)rootView.findViewById(R.id.visualizar);
        btAvaliar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DialogFragment dialog = new AvaliarDialogFragment();
                // Shown through the activity's framework FragmentManager, because the dialog is
                // held as an android.app.DialogFragment rather than a support fragment.
                dialog.show(getActivity().getFragmentManager(), "dialog");
            }
        });

        final LinearLayout myAvaliacao = (LinearLayout) rootView.findViewById(R.id.container_view);

        for (final CompetenciaVO item : laudo.competencias) {
            View child = inflater.inflate(R.layout.avaliacao_item, null);

            LinearLayout myQuesitos = (LinearLayout) child.findViewById(R.id.quesitos);
            TextView titleCompetencia = (TextView) child.findViewById(R.id.title);
            TextView ordemCompetencia = (TextView) child.findViewById(R.id.ordem);
            TextView notaCompetencia = (TextView) child.findViewById(R.id.txt_nota1);

            titleCompetencia.setText(item.nome);
            // Order is shown with a closing parenthesis, e.g. ordem 2 becomes "2)".
            ordemCompetencia.setText(item.ordem + ")");
            notaCompetencia.setText(Integer.toString(item.pontuacao));

            for (final CompetenciaVO.QuesitoVO quesito : item.quesitos) {
                View childQuesito = inflater.inflate(R.layout.quesito_item, null);

                TextView quesitoNome = (TextView) childQuesito.findViewById(R.id.quesito);
                quesitoNome.setText(quesito.nome);

                ImageView carinha = (ImageView)childQuesito.findViewById(R.id.carinha) ;

                try {
                    // The face drawable is chosen by looking up the criterion's evaluation
                    // description in faceResourceIdHash; any exception from the lookup or the
                    // drawable load is only logged, and the criterion row is still added, without
                    // an icon.
                    Drawable myIcon = getResources().getDrawable(LaudoResultVO.faceResourceIdHash.get(quesito.avaliacao.descricao));
                    carinha.setImageDrawable(myIcon);

                } catch (Exception ex) {
                    Logger.e(ex.getMessage());
                } /* fim catch */

                myQuesitos.addView(childQuesito);

            } /* fim for quesito */

            myAvaliacao.addView(child);

        } /* fim for avaliacao */

        if (canUpdate != null && canUpdate.equals("true")) {
            Button btReescrever = (Button)rootView.findViewById(R.id.bt_reescrever);
            btReescrever.setVisibility(View.VISIBLE);
            btReescrever.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view's context is cast to AppCompatActivity, so the button must
                    // sit in an AppCompatActivity window.
                    GetRedacaoRequestHandler
                            .get((AppCompatActivity) v.getContext(), laudo.idRedacao)
                            .setAnimatedLoader(R.id.loadingContainer)
                            .go();
                }
            });
        }

        TextView title = (TextView)rootView.findViewById(R.id.txt_title);
        TextView date = (TextView)rootView.findViewById(R.id.date);
        TextView note = (TextView)rootView.findViewById(R.id.txt_nota);
        TextView redacaoTipo = (TextView)rootView.findViewById(R.id.redacao);

        title.setText(titulo);
        date.setText(data);
        note.setText(nota);
        redacaoTipo.setText(tipoRedacao);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides loadingContainer whenever the fragment resumes, so the loader used by the rewrite
        // request does not remain on screen when the user comes back.
        getView().findViewById(R.id.loadingContainer).setVisibility(View.GONE);
    }
    @Override
    public void onSelected() {
        Toast.makeText(getActivity(), "clicked!", Toast.LENGTH_SHORT).show();
    }

}
