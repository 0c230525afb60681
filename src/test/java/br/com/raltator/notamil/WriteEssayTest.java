/*
 * Drives the essay-writing screen under Robolectric: each test logs in, taps a modality button on
 * the first theme's row and lands on FazerRedacao, then types, saves or sends and checks both the
 * screen and the backend's stored essays, call counts and credits. The small helpers fill the
 * title and body fields, fire toolbar menu items, wait for a Snackbar text, and tap the positive
 * button of the latest AlertDialog. The dialog helpers act on ShadowDialog.getLatestDialog, so
 * each one must run after the dialog it targets has appeared.
 */
package br.com.raltator.notamil;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.rest.handler.SaveRedacaoRequestHandler;
import br.com.raltator.notamil.rest.model.CreateRedacaoRequestVO;
import br.com.raltator.notamil.view.activity.FazerRedacao;
import br.com.raltator.notamil.view.activity.MainActivity;
import br.com.raltator.notamil.view.fragment.DigitarRedacaoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8-J11: from a theme's modality button, the essay is typed, saved and sent for correction. */
public class WriteEssayTest extends Harness {
    /**
     * The 65-character sentence repeated three times gives a 195-character body, above the
     * backend's 100-character minimum for sending and below its 3000-character maximum.
     */
    private static final String LONG = "Um texto de redação com palavras bastante para passar do mínimo. ".repeat(3);

    /** Logs in and taps the given modality button of the first theme (id 1, all three modalities). */
    private static FazerRedacao open(String email, int button) throws Exception {
        MainActivity main = login(email);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.myList);
        // Rows appear only after the themes load, and getChildAt(0) would be null before that.
        waitUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(button).performClick();
        return next(main, FazerRedacao.class);
    }

    private static void write(FazerRedacao f, String title, String body) {
        ((EditText) f.findViewById(R.id.digitar_campo_titulo)).setText(title);
        ((EditText) f.findViewById(R.id.digitar_campo_texto)).setText(body);
    }

    private static void menu(FazerRedacao f, int item) {
        // performIdentifierAction returns false when no item with that id was performed, so a
        // missing menu item fails here instead of in a later wait.
        assertTrue(((Toolbar) f.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0));
    }

    private static void snackbar(String text) {
        // The Snackbar can appear only after a request returns, so this polls until the current
        // one is showing and has exactly this text; an earlier Snackbar with other text keeps the
        // wait going.
        waitUntil(() -> {
            Snackbar s = SnackbarManager.getCurrentSnackbar();
            return s != null && s.isShowing() && text.equals(s.getText().toString());
        });
    }

    private static Dialog click(String button) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the label first makes a tap on the wrong dialog fail at once, rather than
        // through its effects.
        assertEquals(button, d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so a dialog that the click opens
        // is already the latest one when it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The alert's message, once its OK is tapped. */
    private static String ok() {
        // The message is read before the tap, while this alert is still the latest dialog.
        String message = alert();
        click(string(R.string.dialog_button_label_OK));
        return message;
    }

    @Test
    public void modalityButtonOpensThemePageAndTypingPage() throws Exception {
        FazerRedacao f = open(STUDENT, R.id.fuvest);
        // 12 is 1 × 10 + 1 + 1: theme id 1, FUVEST at position 1 of ENEM, FUVEST, CONCURSO, plus
        // one. This is how the backend numbers a theme's modalities.
        assertEquals(12, f.getIntent().getIntExtra("idModalidadeTema", 0)); // theme 1, FUVEST
        WebView web = (WebView) f.findViewById(R.id.webview_tema);
        assertEquals(backend.url() + "/tema/1/fuvest.html", shadowOf(web).getLastLoadedUrl());
        // The page request must carry the session token and the user's e-mail as headers, which
        // are the two values the backend's user check compares.
        assertEquals(SessionManager.instance().getAccessToken(context()), shadowOf(web).getLastAdditionalHttpHeaders().get("token"));
        assertEquals(STUDENT, shadowOf(web).getLastAdditionalHttpHeaders().get("username"));
        ViewPager pager = (ViewPager) f.findViewById(R.id.pager);
        assertEquals(string(R.string.tab_title_digitar), pager.getAdapter().getPageTitle(1));
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the fragment at position 1.
        assertTrue(f.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1") instanceof DigitarRedacaoFragment);
    }

    @Test
    public void recreatingTheScreenKeepsTheTypingPage() throws Exception {
        Intent intent = open(STUDENT, R.id.enem).getIntent();
        // The activity is built again from the same Intent so that it can be recreated through its
        // controller.
        ActivityController<FazerRedacao> c = Robolectric.buildActivity(FazerRedacao.class, intent).setup();
        ((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(1);
        // recreate destroys the activity and rebuilds it from its saved state. The pager position
        // is expected to survive this.
        c.recreate();
        assertEquals(1, ((ViewPager) c.get().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void typingCountsLinesMovesPointerAndDropsDoubleBreak() throws Exception {
        FazerRedacao f = open(STUDENT, R.id.enem);
        ((ViewPager) f.findViewById(R.id.pager)).setCurrentItem(1);
        EditText body = (EditText) f.findViewById(R.id.digitar_campo_texto);
        View feedback = f.findViewById(R.id.feedback_container), pointer = f.findViewById(R.id.paragraph_size_pointer);
        TextView paragraph = (TextView) f.findViewById(R.id.line_count_1), total = (TextView) f.findViewById(R.id.line_count_2);
        // Before the body has focus, the feedback bar is hidden and dummy_view takes up space;
        // focusing the body swaps the two.
        assertTrue(f.findViewById(R.id.dummy_view).getLayoutParams().height > 0);
        assertEquals(View.GONE, feedback.getVisibility());

        body.requestFocus();
        // idleFor runs the delayed main-looper work of the next second, so the feedback bar has
        // shown before it is checked.
        shadowOf(f.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, feedback.getVisibility());
        assertEquals(0, f.findViewById(R.id.dummy_view).getLayoutParams().height);
        // Committing text piece by piece imitates a keyboard, so each line break arrives after the
        // text before it.
        InputConnection ic = body.onCreateInputConnection(new EditorInfo());
        ic.commitText("a".repeat(150), 1);
        ic.commitText("\n", 1);
        ic.commitText("\n", 1);
        ic.commitText("b".repeat(80), 1);
        assertEquals("a".repeat(150) + "\n" + "b".repeat(80), body.getText().toString()); // second break dropped
        assertEquals("2", paragraph.getText().toString()); // caret in the 80-character paragraph
        assertEquals("5", total.getText().toString());    // 3 + 2 lines
        // The pointer's position at the 2-line paragraph is kept, to compare it with its position
        // at the longer paragraph.
        float x = pointer.getX();
        body.setSelection(10);                            // into the 150-character paragraph
        assertEquals("3", paragraph.getText().toString());
        assertEquals("5", total.getText().toString());
        // The pointer moves to a greater x for the paragraph with more lines (3 against 2).
        assertTrue(pointer.getX() > x);
    }

    @Test
    public void saveCreatesThenUpdatesTheSameEssay() throws Exception {
        FazerRedacao f = open(STUDENT, R.id.concurso);
        menu(f, R.id.action_save);
        assertEquals("O campo 'Título' está vazio", ok());
        // A body of one space counts as empty, so only the title check passes.
        write(f, "Mobilidade", " ");
        menu(f, R.id.action_save);
        assertEquals("O campo 'Redação' está vazio", ok());
        // Neither refusal reached the backend, so both emptiness checks happen in the app.
        assertEquals(0, backend.calls("POST /v1/redacao/grava"));

        write(f, "Mobilidade", "Primeira versão");
        menu(f, R.id.action_save);
        snackbar("Redação salva com sucesso");
        // idRedacao is set from the first save's answer. When the app sends it back, the backend
        // updates that essay instead of creating a new one.
        int id = f.idRedacao;
        JsonObject saved = backend.redacao(id);
        // 13 is 1 × 10 + 2 + 1: theme 1, with CONCURSO at position 2.
        assertEquals(13, saved.getAsJsonObject("modalidade").get("id").getAsInt()); // theme 1, CONCURSO
        assertEquals("Primeira versão", saved.get("corpo").getAsString());

        write(f, "Mobilidade", "Segunda versão");
        menu(f, R.id.action_save);
        snackbar("As atualizações foram salvas");
        assertEquals(id, f.idRedacao);
        assertEquals("Segunda versão", backend.redacao(id).get("corpo").getAsString());
        // No essay exists at the next id, so the second save changed the first essay instead of
        // adding another.
        assertEquals(null, backend.redacao(id + 1));

        // 3001 characters is one above the 3000 limit. The alert ends with that limit in
        // parentheses.
        write(f, "Mobilidade", "x".repeat(3001));
        menu(f, R.id.action_save);
        assertEquals(string(R.string.send_response_too_many_chars) + " (3000)", ok());
    }

    @Test
    public void sendOffersCorrectorsAndSendsToTheChosenOne() throws Exception {
        FazerRedacao f = open(STUDENT, R.id.enem);
        write(f, "Mobilidade", LONG);
        menu(f, R.id.action_send);
        // After a send, both a new essay id and the first dialog must exist before the dialog's
        // CONTINUAR button is tapped.
        waitUntil(() -> f.idRedacao > 0 && ShadowDialog.getLatestDialog() != null);
        Dialog picker = click("CONTINUAR");
        Spinner spinner = (Spinner) picker.findViewById(R.id.spinner_professores);
        // The three entries are the default-corrector choice followed by the two correctors that
        // the backend lists as fit for ENEM.
        assertEquals(3, spinner.getCount());
        assertEquals(string(R.string.corretores_padrao), spinner.getItemAtPosition(0).toString());
        assertEquals("Prof. Ricardo Lima", spinner.getItemAtPosition(1).toString());
        assertEquals("Prof. Marina Alves", spinner.getItemAtPosition(2).toString());
        spinner.setSelection(1);
        click(string(R.string.send).toUpperCase());
        assertEquals("Sua redação foi enviada para correção", ok());
        JsonObject sent = backend.redacao(f.idRedacao);
        assertEquals("AGUARDANDO_CORRECAO", sent.get("situacao").getAsString());
        // Position 1 in the spinner is the first named corrector, and the backend stored its id,
        // 2, as the chosen corrector.
        assertEquals(2, sent.get("idCorretor").getAsInt());
        // The backend takes one credit per accepted send, which leaves 4 here.
        assertEquals(4, backend.creditos(STUDENT));
    }

    @Test
    public void withoutFitCorrectorTheEssayIsSentAtOnce() throws Exception {
        FazerRedacao f = open(STUDENT, R.id.fuvest);
        write(f, "Mobilidade", "Curta");
        menu(f, R.id.action_send);
        // "Curta" is under the 100-character minimum, and the alert shows that minimum in
        // parentheses.
        assertEquals(string(R.string.send_response_too_few_chars) + " (100)", ok());
        write(f, "Mobilidade", LONG);
        menu(f, R.id.action_send);
        // No corrector fits FUVEST, so no picker opens and the send goes straight through. The
        // wait is therefore on the backend's state rather than on a dialog.
        waitUntil(() -> "AGUARDANDO_CORRECAO".equals(backend.redacao(f.idRedacao).get("situacao").getAsString()));
        assertEquals("Sua redação foi enviada para correção", ok());
        // An idCorretor of 0 means that no corrector was named.
        assertEquals(0, backend.redacao(f.idRedacao).get("idCorretor").getAsInt());
        // Only the too-short alert and the sent confirmation were ever shown, so no corrector
        // picker opened.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /** With a photo, the automatic send waits for the upload: the stand-in keeps no photos, so none goes. */
    @Test
    public void autoSendWaitsForThePhotoUpload() throws Exception {
        FazerRedacao f = open(STUDENT, R.id.enem);
        // 11 is theme 1's ENEM modality (1 × 10 + 0 + 1), and the payload is built with
        // TIPO_IMAGEM as its type.
        CreateRedacaoRequestVO payload = SaveRedacaoRequestHandler.getSavePayload(f, "Foto", "Na imagem", 11, SaveRedacaoRequestHandler.TIPO_IMAGEM);
        SaveRedacaoRequestHandler.get(f, payload, File.createTempFile("redacao", ".jpg"), null, true).go();
        // The backend has no route for PUT /v1/redacao/enviaImagem, so the upload gets a 404 and
        // the app shows its 404 message.
        assertEquals(string(R.string.http_error_404), alert());
        assertEquals(1, backend.calls("PUT /v1/redacao/enviaImagem/" + f.idRedacao));
        // The upload was tried exactly once and the corrector candidates were never requested, so
        // the send stopped after the failed upload.
        assertEquals(0, backend.calls("GET /v1/redacao/obter/" + f.idRedacao + "/corretores/candidatos"));
    }

    @Test
    public void withoutCreditsTheSendIsRefused() throws Exception {
        FazerRedacao f = open("semcredito@notamil.test", R.id.fuvest);
        write(f, "Mobilidade", LONG);
        menu(f, R.id.action_send);
        // This account cannot pay for a send: the backend refuses it with 428, and the app shows
        // its insufficient-credits text.
        assertEquals(string(R.string.send_response_insufficient_credits), ok());
        // The refused send leaves the saved essay in the EM_DIGITACAO state.
        assertEquals("EM_DIGITACAO", backend.redacao(f.idRedacao).get("situacao").getAsString());
    }
}
