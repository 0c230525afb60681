/*
 * Checks what the request handlers do about the saved session token before each call. A token with
 * 500 seconds or less left is refreshed first, a refused refresh shows an alert and logs out on
 * OK, and a signup with no saved user gets a token generated for it. With no network, only an
 * alert is shown and nothing is sent. The tests also pin validity to more than 500 seconds left,
 * and check that each next page index is the item count divided by the page size. Requests run
 * from the login activity after a real login, using adapters the tests build themselves.
 */
package br.com.raltator.notamil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.model.RedacaoInfo;
import br.com.raltator.notamil.rest.RestClient;
import br.com.raltator.notamil.rest.handler.AbstractResquestHandler;
import br.com.raltator.notamil.rest.handler.MinhasRedacoesRequestHandler;
import br.com.raltator.notamil.rest.handler.SignupRequestHandler;
import br.com.raltator.notamil.rest.handler.TemasRequestHandler;
import br.com.raltator.notamil.rest.model.CreateRedacaoRequestVO;
import br.com.raltator.notamil.rest.model.SaveRedacaoResultVO;
import br.com.raltator.notamil.rest.model.SignupRequestVO;
import br.com.raltator.notamil.rest.model.User;
import br.com.raltator.notamil.view.activity.LoginActivity;
import br.com.raltator.notamil.view.activity.MainActivity;
import br.com.raltator.notamil.view.adapter.MinhasRedacoesListAdapter;
import br.com.raltator.notamil.view.adapter.TemasRecyclerViewAdapter;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J18: the token check before each request (refresh, generate, refusal, no network), its margin, and paging. */
public class SessionTokenTest extends Harness {
    private static SessionManager sm() {
        return SessionManager.instance();
    }

    /**
     * Logs the student in from the login screen, whose activity then runs the handlers below (the
     * main screen is not built: its theme list pages on its own).
     */
    private static LoginActivity loggedIn() throws Exception {
        // The login form is filled and submitted with the student's credentials.
        LoginActivity login = typeLogin(STUDENT, PASSWORD);
        // The login is finished once the app starts its next activity.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Taking that intent off the queue leaves room for the activity a test itself expects to
        // start.
        shadowOf(login).getNextStartedActivity();
        return login;
    }

    /** A fresh theme list holding the first page. */
    private static TemasRecyclerViewAdapter themes(AppCompatActivity activity) {
        TemasRecyclerViewAdapter adapter = new TemasRecyclerViewAdapter(new ArrayList<>());
        nextThemes(activity, adapter);
        // The adapter holds exactly one page, pageSize themes; the tests below count 6 for it, and
        // 12 once a second page arrives.
        waitUntil(() -> adapter.getItemCount() == TemasRequestHandler.pageSize);
        return adapter;
    }

    private static AbstractResquestHandler nextThemes(AppCompatActivity activity, TemasRecyclerViewAdapter adapter) {
        return TemasRequestHandler.get(activity, adapter).go();
    }

    @Test
    public void expiredTokenIsRefreshedThenTheRequestRuns() throws Exception {
        LoginActivity a = loggedIn();
        TemasRecyclerViewAdapter adapter = themes(a);
        String old = sm().getAccessToken(a);
        sm().updateToken(a, old, 100); // same token, 100 s left: inside the margin
        nextThemes(a, adapter);
        // The page request runs only after the refresh, and it raises the count from 6 to 12.
        waitUntil(() -> adapter.getItemCount() == 12);
        String fresh = sm().getUser(a).token;
        assertNotEquals(old, fresh);
        // The new token is saved on the stored user and is also what getAccessToken returns, even
        // with a null context.
        assertEquals(fresh, sm().getAccessToken(null));
        assertTrue(sm().hasValidToken(a));
    }

    @Test
    public void refusedRefreshAlertsAndLogsOutOnOk() throws Exception {
        LoginActivity a = loggedIn();
        TemasRecyclerViewAdapter adapter = themes(a);
        sm().updateToken(a, "bogus", 100); // a token the server doesn't know
        nextThemes(a, adapter);
        // The alert is the denial message with the HTTP status appended in parentheses.
        assertEquals(string(R.string.token_request_denied) + "(403)", alert());
        // The page request never ran, so the adapter still holds the first page's 6 themes.
        assertEquals(6, adapter.getItemCount());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking OK clears the saved user, and the login screen is then started.
        waitUntil(() -> sm().getUser(a) == null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutUserATokenIsGeneratedForTheSignup() throws Exception {
        Activity login = launch();
        assertEquals("", sm().getAccessToken(login));
        SignupRequestVO vo = new SignupRequestVO();
        vo.nome = "Bia Souza";
        vo.email = "bia@notamil.test";
        vo.senha = vo.confirmacaoSenha = "segredo";
        vo.uf = "SP";
        vo.municipio = "Santos";
        vo.modalidade = "ENEM";
        vo.detalheModalidade = "3º ano do Ensino Médio";
        // No user is saved, so the handler has to get a token before the signup call. It is passed
        // null for its last two arguments, and a successful signup saves the new user and opens
        // the main screen.
        SignupRequestHandler.get((AppCompatActivity) login, vo, null, null).go();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("bia@notamil.test", sm().getUser(login).email);
    }

    @Test
    public void withoutNetworkOnlyAnAlertShows() throws Exception {
        LoginActivity a = loggedIn();
        TemasRecyclerViewAdapter adapter = themes(a);
        // With no active network, the handler's connectivity check fails before anything is sent.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AbstractResquestHandler handler = nextThemes(a, adapter);
        // No request is pending, which shows the handler stopped without sending.
        assertFalse(handler.hasPendingRequest());
        assertEquals(string(R.string.no_internet_connection_detected), alert());
        assertEquals(6, adapter.getItemCount());
    }

    @Test
    public void tokenIsValidOnlyWithMoreThan500SecondsLeft() {
        // No user has been saved yet, so there is no valid token.
        assertFalse(sm().hasValidToken(context()));
        User user = new User();
        user.token = "t";
        // An expiry 600 s ahead is valid because 600 is more than 500.
        user.tokenExpirationTime = SessionManager.calExpirationTime(600);
        sm().saveLogin(context(), user);
        assertTrue(sm().hasValidToken(context()));
        // With exactly 500 s left the token is already invalid, so the bound is strict.
        sm().updateToken(context(), "t", 500);
        assertFalse(sm().hasValidToken(context()));
    }

    @Test
    public void nextPageIndexIsItemCountOverPageSize() throws Exception {
        LoginActivity a = loggedIn();
        TemasRecyclerViewAdapter themes = themes(a);
        // With 6 items held, the next page index is 6 / 6 = 1, which brings themes 7 to 12.
        nextThemes(a, themes);
        waitUntil(() -> themes.getItemCount() == 12);
        // Ids 1 to 12 in order and without repeats show that page 1 did not fetch page 0 again.
        for (int i = 0; i < 12; i++) assertEquals(i + 1, themes.getItems().get(i).id);

        // 17 new essays and the seed's 4: page 0 holds 20, page 1 the oldest seed essay (id 4).
        int[] saved = {0};
        // Each essay is saved straight through the REST service, without any handler, and any
        // failure fails the test.
        for (int i = 0; i < 17; i++) {
            CreateRedacaoRequestVO vo = new CreateRedacaoRequestVO();
            vo.idModalidadeTema = 11;
            vo.titulo = "R" + i;
            vo.corpo = "texto";
            RestClient.instance().getService().saveRedacao(STUDENT, vo, new Callback<SaveRedacaoResultVO>() {
                public void success(SaveRedacaoResultVO r, Response response) { saved[0]++; }
                public void failure(RetrofitError error) { fail(error.toString()); }
            });
        }
        // The saves are asynchronous, so the test waits until all 17 callbacks have counted.
        waitUntil(() -> saved[0] == 17);
        List<RedacaoInfo> items = new ArrayList<>();
        MinhasRedacoesListAdapter adapter = new MinhasRedacoesListAdapter(items, a, a);
        TextView empty = new TextView(a);
        // The list starts empty, so the first call asks for page 0 and receives 20 essays.
        MinhasRedacoesRequestHandler.get(a, items, adapter, empty).go();
        waitUntil(() -> items.size() == 20);
        // With 20 items held, the next call asks for page 1, which holds the one remaining essay.
        MinhasRedacoesRequestHandler.get(a, items, adapter, empty).go();
        waitUntil(() -> items.size() == 21);
        assertEquals(4, items.get(20).id);
    }
}
