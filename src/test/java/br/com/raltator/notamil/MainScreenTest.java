/*
 * Logs a student in, then checks the drawer-driven main screen under Robolectric. Drawer rows are
 * tapped through the ListView shadow and the main looper is drained so each fragment transaction
 * commits before the container is inspected. The first test then steps the DrawerLayout's
 * scrolling by hand to check that back toggles the drawer and that the settings action leaves the
 * toolbar menu while the drawer is open. The second test checks that both web sections load their
 * page and drive a loading overlay through their WebViewClient callbacks, and reads a private
 * field of the older support form by reflection.
 */
package br.com.raltator.notamil;

import android.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import br.com.raltator.notamil.view.activity.MainActivity;
import br.com.raltator.notamil.view.drawer.NavigationDrawerFragment;
import br.com.raltator.notamil.view.fragment.ComoFuncionaFragment;
import br.com.raltator.notamil.view.fragment.MinhasRedacoesFragment;
import br.com.raltator.notamil.view.fragment.ProfileFragment;
import br.com.raltator.notamil.view.fragment.SupportFragment;
import br.com.raltator.notamil.view.fragment.SupportFragment2;
import br.com.raltator.notamil.view.fragment.TemaListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 main screen (drawer) and J16 Como Funciona and Suporte. */
public class MainScreenTest extends Harness {

    /** Taps a drawer section and returns the fragment put in the container. */
    private static Fragment section(MainActivity main, int position) {
        // Clicking through the shadow runs the drawer's item listener just as a real tap would.
        shadowOf((ListView) main.findViewById(R.id.drawerList)).performItemClick(position);
        // The click only schedules the fragment transaction, so without this idle findFragmentById
        // would still return the previous section.
        shadowOf(main.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The drawer slides only while drawn: run its scroll steps on the paused clock till it settles. */
    private static void settle(DrawerLayout drawer) {
        // Sixty 16 ms steps advance the paused clock by 960 ms in frame-sized increments.
        for (int i = 0; i < 60; i++) {
            // Each computeScroll moves the drawer one animation step, and the idle that follows
            // runs whatever that step posted for the next frame.
            drawer.computeScroll();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void drawerHeaderSectionsBackAndMenu() throws Exception {
        MainActivity main = login(STUDENT);
        assertEquals("Ana Souza", ((TextView) main.findViewById(R.id.txtUsername)).getText().toString());
        // The credit line is the count, a space and then the credits string resource, so 5 credits
        // renders as "5 " followed by that text.
        assertEquals("5 " + string(R.string.credits), ((TextView) main.findViewById(R.id.txtUserCredits)).getText().toString());
        // The avatar is set as the drawer's RoundImage drawable type.
        assertTrue(((ImageView) main.findViewById(R.id.imgAvatar)).getDrawable() instanceof NavigationDrawerFragment.RoundImage);

        // Before any tap the container already holds the theme list, which is the drawer's first
        // section.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof TemaListFragment);
        // The index of each class here is the drawer position that is expected to open it.
        Class<?>[] sections = {TemaListFragment.class, MinhasRedacoesFragment.class, ComoFuncionaFragment.class, SupportFragment2.class};
        // Walking down from position 3 changes the section on every tap, so a fragment left over
        // from the previous tap could not pass the check.
        for (int i = sections.length - 1; i >= 0; i--)
            assertEquals(sections[i], section(main, i).getClass());
        // The header is tapped rather than a list row, and it opens the profile.
        main.findViewById(R.id.navigationHeader).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof ProfileFragment);

        // Back opens the drawer, and again closes it; MainActivity's own menu goes while it is open.
        section(main, 0);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        View panel = main.findViewById(R.id.fragment_drawer);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar_actionbar);
        // Settling first makes sure the drawer has finished closing after the section tap, so the
        // menu check starts from a known state.
        settle(drawer);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
        // With the drawer closed, back opens the drawer instead of leaving the activity.
        main.onBackPressed();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(panel));
        assertNull(toolbar.getMenu().findItem(R.id.action_settings));
        main.onBackPressed();
        settle(drawer);
        // isDrawerVisible is false only when the panel is fully off screen, so this also shows
        // that the closing slide finished.
        assertFalse(drawer.isDrawerVisible(panel));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
    }

    @Test
    public void comoFuncionaAndSuporteLoadTheirPagesWithTheLoader() throws Exception {
        MainActivity main = login(STUDENT);
        // Index i holds the page that drawer position 2 + i should load.
        String[] urls = {Constants.COMO_FUNCIONA_URL, "https://helpdesk.example/hc/pt-br/requests/new"};
        for (int i = 0; i < 2; i++) {
            View root = section(main, 2 + i).getView();
            WebView web = (WebView) root.findViewById(R.id.webview_support);
            // The shadow records the last URL passed to loadUrl, so the request is checked without
            // any network.
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
            ViewGroup box = (ViewGroup) root.findViewById(R.id.loadingContainer);
            // The fragment's own client is taken from the shadow so that a page load can be
            // simulated by calling its callbacks directly.
            WebViewClient client = shadowOf(web).getWebViewClient();
            client.onPageStarted(web, urls[i], null);
            // The idle lets any work the callback posted run before visibility is read.
            shadowOf(main.getMainLooper()).idle();
            assertEquals(View.VISIBLE, box.getVisibility());
            assertEquals(View.VISIBLE, box.getChildAt(0).getVisibility());
            client.onPageFinished(web, urls[i]);
            // Only the first child of the loading container, the loader, is checked after the page
            // finishes.
            assertEquals(View.GONE, box.getChildAt(0).getVisibility());
        }

        // the older support form, which the drawer no longer opens, binds its fields to its own view
        SupportFragment form = new SupportFragment();
        // replace swaps out whatever section is showing, and commit is asynchronous, which is why
        // the looper is idled afterwards.
        main.getFragmentManager().beginTransaction().replace(R.id.container, form).commit();
        shadowOf(main.getMainLooper()).idle();
        // FieldName is private, so it has to be made accessible before it can be read.
        Field name = SupportFragment.class.getDeclaredField("FieldName");
        name.setAccessible(true);
        // assertSame compares identity, so it shows the field holds the very view inflated in this
        // fragment's layout.
        assertSame(form.getView().findViewById(R.id.suporte_campo_nome), name.get(form));
    }
}
