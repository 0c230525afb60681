/*
 * Tests the theme list on the main screen and the adapter and model rules under it. On screen, it
 * checks that pages load as the list nears its end up to the server total, that a failed first
 * load can be retried, and that the toolbar search filters titles while collapsing restores
 * everything. It also checks that the fragment's saved state survives a parcel round trip. Off
 * screen, it builds themes through Gson and checks filtering, adding pages while filtered, and
 * parsing modality names into three flags.
 */
package br.com.raltator.notamil;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.raltator.notamil.model.TemaRedacaoListItem;
import br.com.raltator.notamil.rest.model.ModalidateVO;
import br.com.raltator.notamil.view.activity.LoginActivity;
import br.com.raltator.notamil.view.activity.MainActivity;
import br.com.raltator.notamil.view.adapter.TemasRecyclerViewAdapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: the theme list, its paging, retry and search; the rules under it. */
public class ThemesTest extends Harness {

    private static TemasRecyclerViewAdapter adapter(MainActivity main) {
        return (TemasRecyclerViewAdapter) ((RecyclerView) main.findViewById(R.id.myList)).getAdapter();
    }

    private static int[] ids(List<TemaRedacaoListItem> items) {
        // Order is kept, so the array comparisons also check the order of the themes.
        return items.stream().mapToInt(t -> t.id).toArray();
    }

    /** A theme as the app's JSON converter builds it. */
    private static TemaRedacaoListItem tema(int id, String titulo, String... modalidades) {
        // Building the theme from JSON gives it the same field defaults as a theme parsed from a
        // server response.
        TemaRedacaoListItem tema = new Gson().fromJson("{id:" + id + "}", TemaRedacaoListItem.class);
        tema.titulo = titulo;
        tema.modalidades = new ModalidateVO[modalidades.length];
        for (int i = 0; i < modalidades.length; i++) {
            tema.modalidades[i] = new ModalidateVO();
            // Modality ids are id * 10 + i, so theme 1's modalities get ids 10, 11 and 12, the
            // values used by the lookup checks below.
            tema.modalidades[i].id = id * 10 + i;
            tema.modalidades[i].nome = modalidades[i];
        }
        return tema;
    }

    @Test
    public void pagesLoadWhileScrollingUpToTheTotal() throws Exception {
        MainActivity main = login(STUDENT);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.myList);
        View progress = main.findViewById(R.id.temas_progress_bar);
        // All six first rows lie within the end threshold, so the second page follows at once.
        waitUntil(() -> adapter(main).getItemCount() == 12);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, ids(adapter(main).getItems()));
        View first = list.findViewHolderForAdapterPosition(0).itemView, second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Os desafios da mobilidade urbana no Brasil", text(first, R.id.txt_title));
        // Only the day and year are fixed; the month can be any single word.
        assertTrue(text(first, R.id.txt_date).matches("16 de \\S+ de 2016"));
        for (int id : new int[]{R.id.enem, R.id.fuvest, R.id.concurso})
            assertEquals(View.VISIBLE, first.findViewById(id).getVisibility());
        // The second theme is offered only for ENEM.
        assertEquals(View.VISIBLE, second.findViewById(R.id.enem).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.fuvest).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.concurso).getVisibility());

        // Scrolling far past the end asks for the next page, and the progress bar shows while it
        // loads.
        list.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The server total is 13, so the third page brings a single theme and hides the progress
        // bar.
        waitUntil(() -> adapter(main).getItemCount() == 13 && progress.getVisibility() == View.GONE);
        list.scrollBy(0, 100000); // at the total scrolling asks no more
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(13, adapter(main).getItemCount());
    }

    @Test
    public void retryReloadsAfterAFailedLoad() throws Exception {
        // The login finishes with the network up.
        LoginActivity login = typeLogin(STUDENT, PASSWORD);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        ConnectivityManager cm = context().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is removed before the main screen is created, so its first theme load fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = next(login, MainActivity.class);
        assertEquals(string(R.string.no_internet_connection_detected), alert());
        // The failed load leaves the list empty.
        assertEquals(0, adapter(main).getItemCount());
        // Restoring the saved network info lets the retry succeed.
        shadowOf(cm).setActiveNetworkInfo(network);
        main.findViewById(R.id.try_again).performClick();
        // At least 6 are awaited because more pages may follow the first.
        waitUntil(() -> adapter(main).getItemCount() >= 6);
        assertEquals(1, adapter(main).getItems().get(0).id);
    }

    @Test
    public void searchFiltersTitlesAndCollapsingRestoresTheWholeList() throws Exception {
        MainActivity main = login(STUDENT);
        waitUntil(() -> adapter(main).getItemCount() == 12);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar_actionbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.search);
        // Performing the search action expands it, so an action view is created.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.search, 0));
        SearchView search = (SearchView) MenuItemCompat.getActionView(item);

        // The four-letter query filters as soon as it is typed, without being submitted, and
        // matches themes 1, 4 and 8 ignoring case.
        search.setQuery("DESA", false);
        assertArrayEquals(new int[]{1, 4, 8}, ids(adapter(main).getItems()));
        MenuItemCompat.collapseActionView(item);
        assertEquals(12, adapter(main).getItemCount());

        MenuItemCompat.expandActionView(item);
        search.setQuery("uso", false);
        // The three-letter "uso" typed without submitting leaves all 12 themes.
        assertEquals(12, adapter(main).getItemCount());
        // Submitting the same three letters filters the list down to theme 3.
        search.setQuery("uso", true);
        assertArrayEquals(new int[]{3}, ids(adapter(main).getItems()));
        search.setQuery("da", true);
        // A two-letter submit shows a toast and leaves the previous filter in place.
        assertEquals("Sua busca deve conter no mínimo 3 letras", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new int[]{3}, ids(adapter(main).getItems()));
        // Collapsing the search restores all 12 themes.
        MenuItemCompat.collapseActionView(item);
        assertEquals(12, adapter(main).getItemCount());
    }

    @Test
    public void savedStateSurvivesTheParcel() throws Exception {
        MainActivity main = login(STUDENT);
        waitUntil(() -> adapter(main).getItemCount() == 12);
        Bundle state = new Bundle();
        // The container fragment's own onSaveInstanceState fills the bundle.
        main.getFragmentManager().findFragmentById(R.id.container).onSaveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // Writing to a Parcel and reading it back forces real parceling of the items, not just a
        // bundle holding object references.
        state.writeToParcel(parcel, 0);
        // The read position is rewound to 0 so that reading starts at the beginning of what was
        // written.
        parcel.setDataPosition(0);
        // The list is read back under "key", and the class loader lets the app's Parcelable type
        // be rebuilt.
        List<TemaRedacaoListItem> back = parcel.readBundle(getClass().getClassLoader()).getParcelableArrayList("key");
        List<TemaRedacaoListItem> shown = adapter(main).getItems();
        assertEquals(12, back.size());
        for (int i = 0; i < 12; i++) {
            TemaRedacaoListItem a = shown.get(i), b = back.get(i);
            // Comparing the field lists checks every parceled value one by one, not object
            // identity.
            assertEquals(Arrays.asList(a.id, a.titulo, a.descricao, a.categoria, a.endImagem, a.datInclusao, a.indTemaSemana, a.hasEnem, a.hasFuvest, a.hasConcurso),
                    Arrays.asList(b.id, b.titulo, b.descricao, b.categoria, b.endImagem, b.datInclusao, b.indTemaSemana, b.hasEnem, b.hasFuvest, b.hasConcurso));
        }
    }

    @Test
    public void filterAndAddItemsKeepTheShownAndFullLists() {
        TemasRecyclerViewAdapter adapter = new TemasRecyclerViewAdapter(new ArrayList<>(Arrays.asList(
                tema(1, "Os Desafios"), tema(2, null), tema(3, "O uso da água"))));
        // "desaf" matches "Os Desafios" ignoring case.
        adapter.getFilter().filter("desaf");
        assertArrayEquals(new int[]{1}, ids(adapter.getItems()));
        // A whitespace-only query keeps the titled themes and drops theme 2, whose title is null,
        // while the empty query below shows all three.
        adapter.getFilter().filter("   ");
        assertArrayEquals(new int[]{1, 3}, ids(adapter.getItems()));
        adapter.getFilter().filter("");
        assertArrayEquals(new int[]{1, 2, 3}, ids(adapter.getItems()));

        // A new page is appended to the full list and to the shown list.
        adapter.addItems(new TemaRedacaoListItem[]{tema(4, "Desafios novos")});
        assertArrayEquals(new int[]{1, 2, 3, 4}, ids(adapter.getItems()));
        adapter.getFilter().filter("DESAF");
        assertArrayEquals(new int[]{1, 4}, ids(adapter.getItems()));
        // A null query restores everything, just as an empty one does.
        adapter.getFilter().filter(null);
        assertArrayEquals(new int[]{1, 2, 3, 4}, ids(adapter.getItems()));

        // a page that arrives while filtered keeps the hidden themes in the full set
        adapter.getFilter().filter("uso");
        // The new page is appended to the shown list as it arrives, so "Outro" shows beside theme
        // 3 even though it does not contain "uso".
        adapter.addItems(new TemaRedacaoListItem[]{tema(5, "Outro")});
        assertArrayEquals(new int[]{3, 5}, ids(adapter.getItems()));
        adapter.getFilter().filter("");
        // Clearing the filter shows all five themes in the order they arrived.
        assertArrayEquals(new int[]{1, 2, 3, 4, 5}, ids(adapter.getItems()));
    }

    @Test
    public void modalidadesParseByExactNameAndLookUpIgnoringCase() {
        TemaRedacaoListItem tema = tema(1, "t", "ENEM", "enem", "CONCURSO");
        // Flags are set only for exact names: "ENEM" and "CONCURSO" set theirs, while the
        // lowercase "enem" sets nothing.
        tema.parseModalidades();
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(tema.hasEnem, tema.hasFuvest, tema.hasConcurso));
        // The lookup ignores case and returns the first match, so "Enem" finds 10 (ENEM) and not
        // 11 (enem).
        assertEquals(10, tema.getModalidadeFromNome("Enem").id);
        assertEquals(12, tema.getModalidadeFromNome("concurso").id);
        // No modality is named FUVEST, so the lookup returns null.
        assertNull(tema.getModalidadeFromNome("FUVEST"));

        // Theme 1 now has only a lowercase "fuvest", with id 10.
        tema.modalidades = tema(1, "t", "fuvest").modalidades;
        tema.parseModalidades();
        // All three flags are false, so parsing again also cleared the hasEnem and hasConcurso
        // values set by the earlier call.
        assertEquals(Arrays.asList(false, false, false), Arrays.asList(tema.hasEnem, tema.hasFuvest, tema.hasConcurso));
    }
}
