/*
 * Builds a dialog that lists the grading faces. It reads LaudoResultVO.faceResourceIdHash, sorts
 * its percentage labels by number and inflates one quesito_item row per label with that label's
 * face drawable. The rows go into a padded vertical LinearLayout, which becomes the AlertDialog's
 * view, with one OK button.
 */
package br.com.raltator.notamil.view.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.rest.model.LaudoResultVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import util.Utils;

/**
 * The report's grading scale: each face of LaudoResultVO.faceResourceIdHash beside its label,
 * from "0%" up to "100%", in the same row layout as the criteria (quesito_item).
 */
public class AvaliarDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout escala = new LinearLayout(getActivity());
        escala.setOrientation(LinearLayout.VERTICAL);
        // 16dp converted for the screen's density, for example 32px at density 2, applied on the
        // left, top and right.
        int padding = (int) Utils.dpToPx(getResources(), 16);
        escala.setPadding(padding, padding, padding, 0);

        // The map is unordered: the labels are sorted by their number ("25%" -> 25).
        List<String> labels = new ArrayList<>(LaudoResultVO.faceResourceIdHash.keySet());
        Collections.sort(labels, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Sorting by number puts "100%" after "25%", where string order would put it
                // first. A label that is not digits with an optional % throws
                // NumberFormatException.
                return Integer.valueOf(a.replace("%", "")).compareTo(Integer.valueOf(b.replace("%", "")));
            }
        });

        for (String label : labels) {
            // Passing the parent with attachToRoot false gives the row layout params from escala.
            // addView then places the row below the previous one.
            View row = inflater.inflate(R.layout.quesito_item, escala, false);
            ((TextView) row.findViewById(R.id.quesito)).setText(label);
            ((ImageView) row.findViewById(R.id.carinha)).setImageResource(LaudoResultVO.faceResourceIdHash.get(label));
            escala.addView(row);
        }

        // The OK button has a null listener, so it only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Escala de avaliação")
                .setView(escala)
                .setPositiveButton(R.string.dialog_button_label_OK, null)
                .create();
    }
}
