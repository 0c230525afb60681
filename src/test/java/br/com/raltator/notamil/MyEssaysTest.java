/*
 * Covers the student's essay list, opened from drawer position 1. Each row shows a status label
 * and, depending on that status, edit and delete or view and grade controls, and an empty label
 * stands in for the list when there are no essays. The helpers open the list and wait for a given
 * row count, force a layout so view holders exist, switch users through the session singleton, and
 * answer the delete confirmation. The tests check deletion with a refused and an accepted token,
 * reopening an essay for editing, the status text mapping, and how the adapter and request handler
 * share one mutable list.
 */
package br.com.raltator.notamil;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.model.RedacaoInfo;
import br.com.raltator.notamil.rest.handler.MinhasRedacoesRequestHandler;
import br.com.raltator.notamil.view.activity.FazerRedacao;
import br.com.raltator.notamil.view.activity.MainActivity;
import br.com.raltator.notamil.view.adapter.MinhasRedacoesListAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J12-J14: the drawer's Minhas Redações: the list, deleting and reopening an essay. */
public class MyEssaysTest extends Harness {

    /** Opens Minhas Redações from the drawer and waits for its first page: rows rows (0: the empty label). */
    static RecyclerView myEssays(MainActivity main, int rows) {
        shadowOf((ListView) main.findViewById(R.id.drawerList)).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.myEssayList);
        View empty = main.findViewById(R.id.empty_list_label);
        // A count of 0 alone is not enough, since the adapter is also empty before the first page
        // arrives. Requiring the empty label to be visible tells a loaded but empty list apart
        // from one that has not loaded yet.
        waitUntil(() -> list.getAdapter().getItemCount() == rows && (rows > 0 || empty.getVisibility() == View.VISIBLE));
        return list;
    }

    /** The row at that position, laid out. */
    static View row(RecyclerView list, int position) {
        // A requested layout plus an explicit measure and layout at 480x4000 px make the
        // RecyclerView create and bind view holders. Without this pass,
        // findViewHolderForAdapterPosition can return null for rows that have not been laid out.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // The 4000 px height fits every row these tests use, so the position is always bound here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Logs out (the app then starts the login screen) and logs in as another student. */
    static MainActivity relogin(MainActivity main, String email) throws Exception {
        // Logging out starts the login screen.
        SessionManager.instance().logoutUser(main);
        // Taking that login intent off the queue keeps later getNextStartedActivity checks from
        // seeing it.
        shadowOf(main).getNextStartedActivity();
        return login(email);
    }

    static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the row's delete, answers OK and returns the question asked. */
    static String delete(View row) {
        row.findViewById(R.id.excluir).performClick();
        // The question is read before OK is clicked, because the click dismisses the dialog.
        String question = alert();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return question;
    }

    @Test
    public void listShowsStatusGradeAndButtonsOrTheEmptyLabel() throws Exception {
        MainActivity main = login(STUDENT);
        // The student has four essays, one for each status, in the order of the labels below.
        RecyclerView list = myEssays(main, 4);
        String[] labels = {"Salva, mas não enviada", "Aguardando correção", "Em correção", "Corrigida"};
        // The status of row i decides its controls. Only the unsent essay at 0 can be edited or
        // deleted, and only the corrected one at 3 shows view and grade.
        for (int i = 0; i < 4; i++) {
            View row = row(list, i);
            assertEquals(labels[i], text(row, R.id.status));
            assertEquals(i == 0, shown(row, R.id.editar));
            assertEquals(i == 0, shown(row, R.id.excluir));
            assertEquals(i == 3, shown(row, R.id.visualizar));
            assertEquals(i == 3, shown(row, R.id.nota));
        }
        View corrected = row(list, 3);
        assertEquals("Fé e respeito", text(corrected, R.id.txt_title));
        assertEquals("720", text(corrected, R.id.txt_nota));
        // The grade of 720 shows as 4 stars, and the delta of 0 demands the exact rating.
        assertEquals(4f, ((RatingBar) corrected.findViewById(R.id.rating)).getRating(), 0);
        assertEquals(View.GONE, main.findViewById(R.id.empty_list_label).getVisibility());

        // This user has no essays, so asking for 0 rows makes the helper wait for the empty label.
        myEssays(relogin(main, "semcredito@notamil.test"), 0);
    }

    @Test
    public void deleteAsksWithTheTitleRemovesTheRowAndTheEssay() throws Exception {
        MainActivity main = login(STUDENT);
        RecyclerView list = myEssays(main, 4);
        // refused: the session token was replaced elsewhere, so the stand-in answers 403
        String token = SessionManager.instance().getAccessToken(main);
        SessionManager.instance().updateToken(main, "replaced", 3600);
        assertEquals(string(R.string.dialog_text_delete_redacao) + "Mobilidade: um direito de todos?", delete(row(list, 0)));
        waitUntil(() -> string(R.string.error_deleting_redacao).equals(ShadowToast.getTextOfLatestToast()));
        // After the refused delete the adapter holds 3 of the 4 rows. Reopening the section below
        // shows 4 again, because the essay still exists on the server.
        assertEquals(3, list.getAdapter().getItemCount());

        SessionManager.instance().updateToken(main, token, 3600);
        // Reopening the section reloads all four essays from the server before the first row is
        // deleted again.
        delete(row(myEssays(main, 4), 0));
        // Two DELETE calls are counted: the refused one and this accepted one.
        waitUntil(() -> backend.calls("DELETE /v1/redacao/exclui/1") == 2);
        // Once the list is reloaded, 3 rows remain and the next essay has moved to the top.
        assertEquals("Cada gota conta", text(row(myEssays(main, 3), 0), R.id.txt_title));
    }

    @Test
    public void editReopensTheEssayAndSavingUpdatesIt() throws Exception {
        MainActivity main = login(STUDENT);
        // Only row 0, the unsent essay, shows the edit button.
        row(myEssays(main, 4), 0).findViewById(R.id.editar).performClick();
        FazerRedacao fazer = next(main, FazerRedacao.class);
        // The editor opens on the second pager page, not the first.
        assertEquals(1, ((ViewPager) fazer.findViewById(R.id.pager)).getCurrentItem());
        // The theme modality id arrives as an intent extra; the default of 0 would mean it was not
        // passed.
        assertEquals(1, fazer.getIntent().getIntExtra("idModalidadeTema", 0));
        EditText title = (EditText) fazer.findViewById(R.id.digitar_campo_titulo);
        assertEquals("Mobilidade: um direito de todos", title.getText().toString());
        // An index of 0 checks that the body field starts with the saved text, without comparing
        // the whole body.
        assertEquals(0, text(fazer.findViewById(android.R.id.content), R.id.digitar_campo_texto).indexOf("Nas grandes cidades"));
        title.setText("Mobilidade urbana");
        fazer.findViewById(R.id.action_save).performClick();
        // Waiting on the server's call count keeps the list from being reloaded before the new
        // title has been saved.
        waitUntil(() -> backend.calls("POST /v1/redacao/grava") == 1);
        assertEquals("Mobilidade urbana", text(row(myEssays(main, 4), 0), R.id.txt_title));
        // idRedacao stays at 1, the id of the edited essay, so saving updated it instead of
        // creating a new one.
        assertEquals(1, fazer.idRedacao);

        // an essay sent as a photo is not reopened
        main = relogin(main, "foto@notamil.test");
        // This user's only essay was sent as a photo.
        row(myEssays(main, 1), 0).findViewById(R.id.editar).performClick();
        assertEquals(string(R.string.photo_type_not_currently_available), alert());
        // Nothing is started, only the alert is shown.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void statusLabels() {
        assertEquals("Salva, mas não enviada", Constants.getRedacaoStatus("EM_DIGITACAO"));
        assertEquals("Aguardando correção", Constants.getRedacaoStatus("AGUARDANDO_CORRECAO"));
        assertEquals("Em correção", Constants.getRedacaoStatus("EM_CORRECAO"));
        assertEquals("Corrigida", Constants.getRedacaoStatus("CORRIGIDA"));
        // An unknown status maps to an empty string, not to the raw code.
        assertEquals("", Constants.getRedacaoStatus("REESCRITA"));
    }

    static RedacaoInfo essay(int id, String titulo, String situacao) {
        // Only id, title and status are set; every other field keeps its default.
        RedacaoInfo essay = new RedacaoInfo();
        essay.id = id;
        essay.titulo = titulo;
        essay.situacao = situacao;
        return essay;
    }

    @Test
    public void sharedListGrowsByPagesAndShrinksByRemoveAt() throws Exception {
        MainActivity main = login(STUDENT);
        RecyclerView view = myEssays(main, 4);
        List<RedacaoInfo> items = new ArrayList<>();
        items.add(essay(100, "A", "EM_DIGITACAO"));
        // The adapter is given the same list instance that the handler below appends to.
        MinhasRedacoesListAdapter adapter = new MinhasRedacoesListAdapter(items, main, main);
        view.setAdapter(adapter);
        TextView empty = new TextView(main);
        // The handler appends the fetched page to that shared list, after the locally added essay
        // 100.
        MinhasRedacoesRequestHandler handler = (MinhasRedacoesRequestHandler) MinhasRedacoesRequestHandler.get(main, items, adapter, empty).go();
        waitUntil(() -> !handler.hasPendingRequest());
        // One local essay plus the server's four gives 5 items, with 100 first and server id 1
        // next.
        assertEquals(5, items.size());
        assertEquals(100, items.get(0).id);
        assertEquals(1, items.get(1).id);
        // The static maxResults reads 4 here, the same as the number of essays fetched.
        assertEquals(4, MinhasRedacoesRequestHandler.maxResults);
        // The list is not empty, so the handler hides the empty label it was given.
        assertEquals(View.GONE, empty.getVisibility());

        // an unknown status: no label, edit and delete only; no title: "Sem título"
        items.add(2, essay(101, null, "REESCRITA"));
        // Inserting 101 at index 2 changes the list directly, so the adapter has to be notified
        // before the row is bound.
        adapter.notifyDataSetChanged();
        View unknown = row(view, 2);
        // For the unknown status the label is blank and the missing title falls back to "Sem
        // título".
        assertEquals("", text(unknown, R.id.status));
        assertEquals("Sem título", text(unknown, R.id.txt_title));
        assertTrue(shown(unknown, R.id.editar) && shown(unknown, R.id.excluir));
        assertFalse(shown(unknown, R.id.visualizar) || shown(unknown, R.id.nota));

        // The insert made 6 items. removeAt(1) drops essay 1 from the shared list itself, so the
        // size falls to 5 and 101 moves to index 1.
        adapter.removeAt(1);
        assertEquals(5, items.size());
        assertEquals(101, items.get(1).id);
        // The question for the untitled essay uses the same "Sem título" fallback as the row.
        assertEquals(string(R.string.dialog_text_delete_redacao) + "Sem título?", delete(row(view, 1)));
        // Confirming removes 101 as well, which takes the list from 5 to 4 items and moves essay 2
        // up to index 1.
        assertEquals(4, items.size());
        assertEquals(2, items.get(1).id);
    }
}
