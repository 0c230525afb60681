/*
 * Editor screen where the user types an essay title and body, prefilled from the intent extras
 * titulo and corpo. The SelectableEditText reports selection changes, and onSelectionChanged then
 * recounts lines in the current paragraph and in the whole text and slides a pointer along a bar
 * to show paragraph size. An input filter rejects a line break typed right after another one.
 * Focus changes and the IME back key toggle the FazerRedacao toolbar and the feedback panel.
 * saveRedacaoRequest checks both fields, then sends them through SaveRedacaoRequestHandler and
 * keeps the handler so it can refuse a new save while one is pending.
 */
package br.com.raltator.notamil.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.rest.handler.SaveRedacaoRequestHandler;
import br.com.raltator.notamil.rest.model.CreateRedacaoRequestVO;
import br.com.raltator.notamil.view.activity.FazerRedacao;

import com.orhanobut.logger.Logger;

import util.EditTextImeBackListener;
import util.SelectableEditText;
import util.TextParserUtil;
import util.Utils;
import util.onSelectionChangedListener;

public class DigitarRedacaoFragment extends Fragment implements onSelectionChangedListener, EditTextImeBackListener {
    /**
     * Body editor; the layout must supply a SelectableEditText here, since it is cast to one to
     * register the selection and IME back callbacks.
     */
    private EditText FieldText;
    private TextView line_count_1;
    private TextView line_count_2;
    private ImageView pointer;
    private ImageView bar;

    private View rootView;
    /**
     * Last save handler, null until the first save; kept so saveRedacaoRequest can skip calls
     * while it still has a pending request.
     */
    SaveRedacaoRequestHandler handler;

    /**
     * Cached density factor; 0 means it has not been computed yet.
     */
    private float scale = 0f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_digitar, container, false);

        String titulo = getActivity().getIntent().getStringExtra("titulo");
        String corpo = getActivity().getIntent().getStringExtra("corpo");

        EditText FieldTitulo = (EditText)rootView.findViewById(R.id.digitar_campo_titulo);
        FieldText = (EditText)rootView.findViewById(R.id.digitar_campo_texto);
        line_count_1 = (TextView)rootView.findViewById(R.id.line_count_1);
        line_count_2 = (TextView)rootView.findViewById(R.id.line_count_2);
        pointer = (ImageView)rootView.findViewById(R.id.paragraph_size_pointer);
        bar = (ImageView)rootView.findViewById(R.id.bar);

        ((SelectableEditText)FieldText).registerOnSelectionChangedListener(this);

        FieldTitulo.setText(titulo);
        FieldText.setText(corpo);

        // blocks a line break typed right after another one
        InputFilter filter = new InputFilter() {
            // Logs each checked character's code and whether it is a newline before returning the
            // test result.
            private Boolean isEnter(char c) {
                Logger.d("%d, %s", (int)c, String.valueOf(c == '\n'));
                return c == '\n';
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                int sourceLength = source.length();

                // Example: dest "a\n" with the cursor at the end gives dstart 2 and dest.charAt(1)
                // '\n', so a typed '\n' is replaced by "". A selection is replaced from dstart on,
                // so the character before it counts. Returning null keeps the input as typed.
                if(sourceLength > 0
                        && dest.length() > 0
                        && dstart > 0
                        && isEnter(source.charAt(end-1))
                        && isEnter(dest.charAt(dstart-1)))
                {
                    Logger.d("double enter dectected");
                    return "";
                }

                return null;
            }
        };


        // setFilters replaces any filters set on the field before, so this filter is the only one
        // applied to the body.
        FieldText.setFilters(new InputFilter[]{filter});
        FieldText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((SelectableEditText)FieldText).setOnEditTextImeBackListener(this);

        FieldText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Looked up on every focus change; the null checks let the layout omit the
                // feedback container.
                View v1 = rootView.findViewById(R.id.feedback_container);

                // Gaining focus hides the activity toolbar and shows the feedback panel, and
                // losing focus does the reverse; 200 is passed through to showToolbar as is.
                if (hasFocus) {
                    ((FazerRedacao)getActivity()).showToolbar(false, 200);
                    if (v1 != null)
                        v1.setVisibility(View.VISIBLE);
                } else {
                    ((FazerRedacao)getActivity()).showToolbar(true, 200);
                    if (v1 != null)
                        v1.setVisibility(View.GONE);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        String paragraph = "";

        try {
            // If getCurrentParagraph throws for the cursor position, the paragraph stays empty, so
            // the counts and the pointer below are computed for length 0.
            paragraph = TextParserUtil.getCurrentParagraph(FieldText.getText(), FieldText.getSelectionStart());
        } catch(IndexOutOfBoundsException ex) {
            Logger.e(ex.getMessage());
        }

        int linesInParagraph = TextParserUtil.countLinesInParagraph(paragraph.length());
        line_count_1.setText(String.valueOf(linesInParagraph));

        int linesInRedacao = TextParserUtil.countAllLines(FieldText.getText());
        line_count_2.setText(String.valueOf(linesInRedacao));

        // move pointer
        int segmentWidth = bar.getWidth() / 11;
        // The bar is split into 11 segments; the pointer's x is its left edge, so half its width
        // is subtracted to let its tip reach the middle of the last segment. Example: a 440 px bar
        // and a 20 px pointer give segment 40 and maxOffset 440 - 20 - 10 = 410.
        int pointerTipOffSet = pointer.getWidth() / 2;
        int maxOffset = bar.getWidth() - (segmentWidth / 2) - pointerTipOffSet;
        // Scales the paragraph size ratio onto the bar, capped 4 dp short of maxOffset; at scale 2
        // with ratio 0.5 this is min(205, 410 - 8) = 205.
        float offset = Math.min(TextParserUtil.getParagraphSizeRatio(paragraph.length()) * maxOffset,
                maxOffset - (int)dpToPx(4f));

        // Keeps the pointer at least 3 dp from the bar's start, e.g. 6 px at scale 2, even for an
        // empty paragraph.
        offset = Math.max(offset, (int)dpToPx(3f));
        pointer.setX(Math.round(offset));

    }

    private float getScale() {
        if(scale == 0f) {
            // densityDpi divided by 160 gives the dp-to-px factor, e.g. 320 dpi gives 2.0;
            // computed only on first use.
            scale = getResources().getDisplayMetrics().densityDpi / 160f;
        }
        return scale;
    }

    public float dpToPx(float dp) {
        return getScale() * dp;
    }

    /**
     * A positive idRedacao is passed to getSavePayload as the last argument; otherwise TIPO_TEXTO
     * is passed in that place. autoSend goes to the handler unchanged.
     */
    public void saveRedacaoRequest(int idRedacao, int idModalidadeTema, Boolean autoSend) {

        // A call made while the previous handler still reports a pending request returns at once,
        // so repeated taps do not send duplicate saves.
        if(handler != null && handler.hasPendingRequest()) {
            // request already pending.
            return;
        }

        String title = ((EditText)rootView.findViewById(R.id.digitar_campo_titulo)).getText().toString();
        String body = ((EditText)rootView.findViewById(R.id.digitar_campo_texto)).getText().toString();

        // Fields holding only whitespace count as empty and show an error alert instead of saving.
        if(title.trim().length() == 0) {
            Utils.showAlert(getActivity(),
                    getString(R.string.dialog_title_error),
                    "O campo 'Título' está vazio");
            return;
        }

        if(body.trim().length() == 0) {
            Utils.showAlert(getActivity(),
                    getString(R.string.dialog_title_error),
                    "O campo 'Redação' está vazio");
            return;
        }

        CreateRedacaoRequestVO payload;

        if(idRedacao > 0) {
            payload = SaveRedacaoRequestHandler.getSavePayload(getActivity(), title, body, idModalidadeTema, idRedacao);
        } else {
            payload = SaveRedacaoRequestHandler.getSavePayload(getActivity(), title, body, idModalidadeTema, SaveRedacaoRequestHandler.TIPO_TEXTO);
        }

        // The handler returned by go() is cast and stored for the pending check above;
        // loadProgressLayout serves as its loader view, and the two null arguments are passed as
        // is.
        handler = (SaveRedacaoRequestHandler)SaveRedacaoRequestHandler.get((AppCompatActivity) getActivity(), payload, null, null, autoSend)
                .setLoader(rootView.findViewById(R.id.loadProgressLayout))
                .go();
    }

    @Override
    public void onImeBack(SelectableEditText ctrl, String text) {
        ((FazerRedacao)getActivity()).showToolbar(true, 200);
    }
}
