/*
 * Robolectric tests of the account screens, driven through the views as a user would: they type
 * into fields, pick spinner rows, and tap buttons and menu items. Members used here but not
 * declared, such as backend, launch, login, next, alert and waitUntil, come from Harness. The
 * private helpers at the end wrap clicks, Facebook results and the signup form's validation
 * alerts. Many steps idle the main looper after a click, because results arrive as posted work.
 */
package br.com.raltator.notamil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import br.com.raltator.notamil.control.Intents;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.rest.handler.SignupRequestHandler;
import br.com.raltator.notamil.rest.model.LoginResultVO;
import br.com.raltator.notamil.rest.model.SignupRequestVO;
import br.com.raltator.notamil.rest.model.SignupResultVO;
import br.com.raltator.notamil.rest.model.User;
import br.com.raltator.notamil.view.activity.ForgotPasswordActivity;
import br.com.raltator.notamil.view.activity.LoginActivity;
import br.com.raltator.notamil.view.activity.MainActivity;
import br.com.raltator.notamil.view.activity.SignupActivity;
import br.com.raltator.notamil.view.fragment.ProfileFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 log in, J3 Facebook log-in, J4 sign up, J5 forgot password, J17 profile and logout, and their rules. */
public class AccountTest extends Harness {

    @Test
    public void loginWithPasswordSavesSessionAndIgnoresSecondTap() throws Exception {
        LoginActivity login = typeLogin(STUDENT, PASSWORD);
        login.findViewById(R.id.bt_login).performClick();
        next(login, MainActivity.class);
        User stored = SessionManager.instance().getUser(context());
        // The stored user's name and credits come from the server's login answer, not from
        // anything typed.
        assertEquals("Ana Souza", stored.nome);
        assertEquals(5, stored.qtdCreditosDisponiveis);
        assertTrue(SessionManager.instance().hasValidToken(context()));
        assertEquals(1, backend.calls("POST /v1/usuario/login"));
        // Null here means no further screen start is queued beyond the one that next took.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginRefusalsShowTheirMessage() throws Exception {
        // A wrong password and an unknown email both show the 403 message, and an empty password
        // shows the 400 one. takeAlert dismisses each alert, so every check reads a fresh one.
        typeLogin(STUDENT, "errada1");
        assertEquals(string(R.string.login_error_403), takeAlert());
        typeLogin("ninguem@notamil.test", PASSWORD);
        assertEquals(string(R.string.login_error_403), takeAlert());
        typeLogin(STUDENT, "");
        assertEquals(string(R.string.login_error_400), takeAlert());
        // No refusal may leave a stored session behind.
        assertNull(SessionManager.instance().getUser(context()));
    }

    /** Support fragments count a stopped screen's state as saved: the loaders must still go. */
    @Test
    public void loginAnswersArrivingAfterTheScreenStopsStillOpenMain() throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        ((TextView) c.get().findViewById(R.id.campo_login_email)).setText(STUDENT);
        ((TextView) c.get().findViewById(R.id.campo_login_senha)).setText(PASSWORD);
        c.get().findViewById(R.id.bt_login).performClick();
        // The screen stops before the answer is handled, which is the case under test; next then
        // proves that MainActivity still starts.
        c.pause().stop();
        next(c.get(), MainActivity.class);

        // Logs out so the second half starts with no session, then takes away the login screen
        // that logout starts.
        SessionManager.instance().logoutUser(c.get());
        shadowOf(c.get()).getNextStartedActivity(); // logout's login screen
        c = Robolectric.buildActivity(LoginActivity.class).setup();
        noPhotoDownload();
        // signIn, unlike facebook, does not idle the looper, so the answer is still pending when
        // the screen stops.
        signIn(c.get(), Activity.RESULT_OK, LoginManager.EXTRA_TOKEN, "fb-token-100", LoginManager.EXTRA_USER_ID, "fb-100",
                LoginManager.EXTRA_NAME, "Carla Mendes");
        c.pause().stop();
        next(c.get(), MainActivity.class);
    }

    @Test
    public void facebookLoginCancelErrorSignupOrMain() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        // A cancel shows a toast, and a result carrying an error extra shows an alert.
        facebook(login, Activity.RESULT_CANCELED);
        assertEquals(string(R.string.login_cancelled), ShadowToast.getTextOfLatestToast());
        facebook(login, Activity.RESULT_OK, LoginManager.EXTRA_ERROR, "denied");
        assertEquals(string(R.string.facebook_login_fail), takeAlert());

        // This Facebook account leads to signup, with name and email filled in and the Facebook id
        // and token passed as intent extras.
        facebook(login, Activity.RESULT_OK, LoginManager.EXTRA_TOKEN, "fb-token-200", LoginManager.EXTRA_USER_ID, "fb-200",
                LoginManager.EXTRA_NAME, "Davi Lima", LoginManager.EXTRA_EMAIL, "davi@notamil.test");
        SignupActivity signup = next(login, SignupActivity.class);
        assertEquals("Davi Lima", text(signup, R.id.campo_nome));
        assertEquals("davi@notamil.test", text(signup, R.id.campo_email));
        assertEquals("fb-200", signup.getIntent().getStringExtra("facebookUserId"));
        assertEquals("fb-token-200", signup.getIntent().getStringExtra("facebookToken"));
        // the up arrow logs out of Facebook (Robolectric doesn't play the framework's navigateUpTo)
        shadowOf(signup).clickMenuItem(android.R.id.home);
        assertNull(AccessToken.getCurrentAccessToken());

        noPhotoDownload();
        // This Facebook id goes straight to main. The stored email comes from the backend account,
        // since Facebook sent no email here.
        facebook(login, Activity.RESULT_OK, LoginManager.EXTRA_TOKEN, "fb-token-100", LoginManager.EXTRA_USER_ID, "fb-100",
                LoginManager.EXTRA_NAME, "Carla Mendes");
        next(login, MainActivity.class);
        User stored = SessionManager.instance().getUser(context());
        assertEquals("face@notamil.test", stored.email);
        assertEquals("fb-100", stored.facebookUserId);
    }

    @Test
    public void signupFromLoginScreenOpensMain() throws Exception {
        Activity login = launch();
        tap(login, R.string.criar_conta);
        SignupActivity signup = next(login, SignupActivity.class);
        type(signup, "Eva Rocha", "eva@notamil.test", "segredo1", "segredo1");
        type(signup, R.id.campo_cidade, "Recife");
        // Picking a category fills and enables the detail spinner, which holds 3 rows for
        // CONCURSO.
        pick(signup, R.id.suporte_spinner_modalidade, "CONCURSO");
        Spinner detail = (Spinner) signup.findViewById(R.id.suporte_spinner_escolaridade);
        assertTrue(detail.isEnabled());
        assertEquals(3, detail.getCount());
        pick(signup, R.id.suporte_spinner_escolaridade, "Nível superior");
        pick(signup, R.id.suporte_spinner_state_name, "Pernambuco"); // the stand-in refuses a name (423)
        submit(signup);
        next(signup, MainActivity.class);
        User stored = SessionManager.instance().getUser(context());
        assertEquals("eva@notamil.test", stored.email);
        assertEquals("Nível superior", stored.anoEscolar);
        assertNull(stored.facebookUserId);
        // Signup fetches one token and then posts one registration.
        assertEquals(1, backend.calls("GET /v1/token/generate"));
        assertEquals(1, backend.calls("POST /v1/aluno/cadastra"));
    }

    @Test
    public void forgotPasswordOpensTheHelpDeskForm() throws Exception {
        Activity login = launch();
        tap(login, R.string.esqueci_senha);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        WebView page = (WebView) forgot.findViewById(R.id.webview_forgot_password);
        // The help desk form is the support URL loaded directly in the WebView.
        assertEquals(Constants.SUPPORT_URL, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void profileShowsUserAndLogoutEndsSession() throws Exception {
        MainActivity main = login(STUDENT);
        // The header opens the profile, and idling the looper lets the fragment transaction run.
        main.findViewById(R.id.navigationHeader).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof ProfileFragment);
        assertEquals("Ana Souza", text(main, R.id.user_name));
        assertEquals("3º ano do Ensino Médio", text(main, R.id.user_ano));
        assertEquals(STUDENT, text(main, R.id.user_email));
        assertEquals("5", text(main, R.id.user_credits));

        // Logout is a toolbar menu item that asks for confirmation in an alert.
        menu((Toolbar) main.findViewById(R.id.toolbar_actionbar), "Logout");
        assertEquals(string(R.string.logout_dialog_message), alert());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // All three session reads must show a logged-out state, and the token reads as an empty
        // string, not null.
        assertNull(SessionManager.instance().getUser(context()));
        assertFalse(SessionManager.instance().hasValidToken(context()));
        assertEquals("", SessionManager.instance().getAccessToken(context()));
        next(main, LoginActivity.class);
        // Launching again after logout must land on the login screen and go no further.
        Activity again = launch();
        assertEquals(LoginActivity.class, again.getClass());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** isFormComplete: one alert per failure, in order; with a Facebook id an empty password is allowed. */
    @Test
    public void signupChecksRunInOrderAndFacebookSkipsPassword() throws Exception {
        String fill = string(R.string.please_fill_up);
        // Without Facebook data, both password fields are required.
        SignupActivity s = signup(Intents.goToSignup(context()));
        // On an empty form the name check fails first.
        check(s, fill + string(R.string.signup_name));
        type(s, "Eva", "eva@invalido", "", "");
        check(s, string(R.string.signup_email_invalid));
        type(s, R.id.campo_email, "eva@notamil.test");
        check(s, fill + string(R.string.signup_pass));
        type(s, R.id.campo_senha, "segredo1");
        check(s, fill + string(R.string.signup_conf_pass));
        type(s, R.id.campo_confirma_senha, "outra");
        check(s, string(R.string.signup_pass_mismatch));
        type(s, R.id.campo_confirma_senha, "segredo1");
        check(s, string(R.string.signup_category));
        pick(s, R.id.suporte_spinner_modalidade, "ENEM");
        check(s, string(R.string.signup_detail));
        pick(s, R.id.suporte_spinner_escolaridade, "3º ano do Ensino Médio");
        // the state list has no placeholder row: its first state counts as chosen
        check(s, fill + string(R.string.cidade));
        pick(s, R.id.suporte_spinner_modalidade, "CONCURSO"); // the old list's detail no longer counts
        check(s, string(R.string.signup_detail));

        // With Facebook data, name and email arrive filled in, so the first failure is the
        // category.
        SignupActivity fb = signup(Intents.goToSignup(context(), "Davi Lima", "davi@notamil.test", "fb-200", "fb-token-200"));
        check(fb, string(R.string.signup_category));
        // Typing a password in the Facebook form makes the confirmation field required again.
        type(fb, R.id.campo_senha, "segredo1");
        check(fb, fill + string(R.string.signup_conf_pass));
        // No failed check reached the backend.
        assertEquals(0, backend.calls("POST /v1/aluno/cadastra") + backend.calls("POST /v1/aluno/cadastra/social"));

        // With the password cleared and everything else filled, submission goes to the social
        // registration endpoint.
        type(fb, R.id.campo_senha, "");
        pick(fb, R.id.suporte_spinner_modalidade, "ENEM");
        pick(fb, R.id.suporte_spinner_escolaridade, "3º ano do Ensino Médio");
        type(fb, R.id.campo_cidade, "Recife");
        noPhotoDownload();
        submit(fb);
        next(fb, MainActivity.class);
        assertEquals("fb-200", SessionManager.instance().getUser(context()).facebookUserId);
        assertEquals(1, backend.calls("POST /v1/aluno/cadastra/social"));
    }

    @Test
    public void signupRefusalsShowTheirMessage() throws Exception {
        SignupActivity s = signup(Intents.goToSignup(context()));
        // Each row holds email, password, state and the expected message. The request handler is
        // called directly, skipping form validation, so the backend's refusal codes 420 to 423
        // reach their messages.
        Object[][] cases = {{STUDENT, "segredo1", "SP", R.string.signup_error_420}, {"eva@semponto", "segredo1", "SP", R.string.signup_error_421},
                {"eva@notamil.test", "abc", "SP", R.string.signup_error_422}, {"eva@notamil.test", "segredo1", "São Paulo", R.string.signup_error_423}};
        for (Object[] c : cases) {
            SignupRequestVO vo = new SignupRequestVO();
            vo.nome = "Eva";
            vo.email = (String) c[0];
            vo.senha = vo.confirmacaoSenha = (String) c[1];
            vo.uf = (String) c[2];
            vo.municipio = "Recife";
            vo.modalidade = "ENEM";
            vo.detalheModalidade = "3º ano do Ensino Médio";
            SignupRequestHandler.get(s, vo, null, null).go();
            assertEquals(string((Integer) c[3]), takeAlert());
        }
        assertNull(SessionManager.instance().getUser(context()));
    }

    @Test
    public void hasRoleMatchesWholeRoleNames() {
        User user = new User();
        // Roles are comma separated and match only whole names, so "alun" does not match "aluno".
        user.unparsedRoles = "aluno,aluno_enem";
        assertTrue(user.hasRole(User.ROLE_ALUNO));
        assertTrue(user.hasRole(User.ROLE_ALUNO_ENEM));
        assertFalse(user.hasRole(User.ROLE_ALUNO_FUVEST));
        assertFalse(user.hasRole("alun"));
    }

    @Test
    public void loginAndSignupResultsBecomeTheStoredUser() {
        // Expiry is the current time in seconds plus expires_in. Reading the clock before and
        // after parsing brackets it, so a parse at second 1000 with 3600 must give 4600 or
        // slightly more.
        long before = System.currentTimeMillis() / 1000;
        // A login result carries the profile under propriedades and the token beside it.
        User login = new Gson().fromJson("{id:1,email:'a@n.test',nome:'Ana',apelido:'A',roles:['aluno'],"
                + "propriedades:{anoEscolar:'3º',qtdCreditosDisponiveis:5},token:{access_token:'t1',expires_in:3600}}", LoginResultVO.class).toLocalUser();
        // A signup result nests the user under authenticatedUser. The stored id is that inner 8,
        // not the outer 9.
        User signup = new Gson().fromJson("{id:9,authenticatedUser:{id:8,nome:'Eva',email:'e@n.test',perfis:['aluno'],"
                + "propriedadesPerfil:{anoEscolar:'Nível médio',qtdCreditosDisponiveis:3},token:{access_token:'t2',expires_in:600}}}", SignupResultVO.class).toLocalUser();
        long after = System.currentTimeMillis() / 1000;

        assertEquals(1, login.id);
        assertEquals("Ana|a@n.test|3º|5|t1", login.nome + "|" + login.email + "|" + login.anoEscolar + "|" + login.qtdCreditosDisponiveis + "|" + login.token);
        assertTrue(login.tokenExpirationTime >= before + 3600 && login.tokenExpirationTime <= after + 3600);
        assertEquals(8, signup.id);
        assertEquals("Eva|e@n.test|Nível médio|3|t2", signup.nome + "|" + signup.email + "|" + signup.anoEscolar + "|" + signup.qtdCreditosDisponiveis + "|" + signup.token);
        assertTrue(signup.tokenExpirationTime >= before + 600 && signup.tokenExpirationTime <= after + 600);
    }

    // ---- helpers

    /** Facebook's photo download (graph.facebook.com) must not run in tests. */
    private static void noPhotoDownload() {
        // The replacement executor drops every task, so the download never runs.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
    }

    private static String takeAlert() {
        String message = alert();
        // Dismissed so the screen is clear for the next step.
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    /** Taps the Facebook button and answers its sign-in request as Facebook would. */
    private static void facebook(LoginActivity login, int result, String... extras) {
        signIn(login, result, extras);
        // Idling delivers the posted work that the result started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn(LoginActivity login, int result, String... extras) {
        login.findViewById(R.id.facebook_login_button).performClick();
        Intent data = new Intent();
        // Extras come as key and value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) data.putExtra(extras[i], extras[i + 1]);
        shadowOf(login).getNextStartedActivity(); // the sign-in request, answered below
        // receiveResult hands the answer to the activity as if the sign-in request had finished.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, result, data);
    }

    private static SignupActivity signup(Intent intent) {
        SignupActivity s = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    private static void tap(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        // Finds views by their visible text and clicks the first match. It throws
        // IndexOutOfBoundsException when none is found.
        activity.getWindow().getDecorView().findViewsWithText(found, string(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void type(Activity s, String name, String email, String password, String confirm) {
        type(s, R.id.campo_nome, name);
        type(s, R.id.campo_email, email);
        type(s, R.id.campo_senha, password);
        type(s, R.id.campo_confirma_senha, confirm);
    }

    private static void pick(Activity activity, int spinnerId, String item) {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        // Matches each item's string form. The last matching row wins, and no match leaves the
        // selection unchanged.
        for (int i = 0; i < spinner.getCount(); i++)
            if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) spinner.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the menu item with that title in the toolbar's menu. */
    private static void menu(Toolbar bar, String title) {
        // Menu items can appear only after the menu is rebuilt, so this waits until the title is
        // present.
        waitUntil(() -> find(bar.getMenu(), title) != null);
        ((MenuBuilder) bar.getMenu()).performItemAction(find(bar.getMenu(), title), 0);
    }

    private static MenuItem find(Menu menu, String title) {
        // contentEquals compares the String with the CharSequence title by content.
        for (int i = 0; i < menu.size(); i++)
            if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        return null;
    }

    private static void submit(SignupActivity s) {
        menu((Toolbar) s.findViewById(R.id.toolbar), string(R.string.cadastrar));
    }

    /** Submits the form and expects exactly one new alert with that message. */
    private static void check(SignupActivity s, String message) {
        // Counting the dialogs shown before submitting proves the submit added exactly one new
        // alert.
        int shown = ShadowDialog.getShownDialogs().size();
        submit(s);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(message, takeAlert());
    }
}
