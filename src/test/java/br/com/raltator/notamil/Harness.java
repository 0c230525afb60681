/*
 * Base class for the app's Robolectric tests. Before each test it starts a new Backend, points
 * RestClient at its URL through a system property, nulls the static instances of RestClient and
 * SessionManager, and logs out of Facebook; the backend is stopped after each test. The helpers
 * launch the app from its manifest, type and submit the login, wait on the main looper for a
 * condition, a started activity or an alert, and read text from views and resources.
 */
package br.com.raltator.notamil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.rest.RestClient;
import br.com.raltator.notamil.view.activity.LoginActivity;
import br.com.raltator.notamil.view.activity.MainActivity;
import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh backend stand-in for each test, with the app's
 * singletons cleared (they outlive a test in Robolectric's sandbox).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    /**
     * Both values are typed into the login screen by login, so the backend has to accept this pair
     * for MainActivity to follow.
     */
    protected static final String STUDENT = "aluno@notamil.test";
    protected static final String PASSWORD = "senha123";
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        // The URL differs for each test and has to be set before RestClient is rebuilt; the next
        // line's clearing makes the next instance() call build it again.
        System.setProperty(RestClient.API_URL_PROPERTY, backend.url());
        clear(RestClient.class, "mInstance");
        clear(SessionManager.class, "mInstance");
        clear(SessionManager.class, "initializedDbHelperReference");
        // Logging out keeps a Facebook session from an earlier test from carrying into this one.
        LoginManager.getInstance().logOut();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Passing null as the receiver works only because these fields are static; for an instance
        // field, Field.set throws a NullPointerException.
        field.set(null, null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds; HTTP calls run on Retrofit's threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // At most 400 rounds of a 10 ms sleep and then a looper idle, about four seconds in total;
        // the condition is checked before each round, so a condition that already holds returns at
        // once.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The launcher activity, started as the manifest says. */
    protected static Activity launch() throws Exception {
        // The launcher intent comes from the package manager, so the test starts whatever activity
        // the manifest marks; typeLogin expects that activity to be LoginActivity.
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity that {@code from} starts, checks its class and builds it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Peeking waits without consuming; getNextStartedActivity then takes the intent off the
        // queue, so a later call on the same activity sees the one started after it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static LoginActivity typeLogin(String email, String password) throws Exception {
        LoginActivity login = (LoginActivity) launch();
        ((EditText) login.findViewById(R.id.campo_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.campo_login_senha)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    /** Logs in from the login screen and returns the main screen that follows. */
    protected static MainActivity login(String email) throws Exception {
        return next(typeLogin(email, PASSWORD), MainActivity.class);
    }

    /** Waits for an alert and returns its message. */
    protected static String alert() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read from android.R.id.message, the view where platform alert dialogs put
        // their message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        // Searches the whole decor view of the window.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String string(int id) {
        return context().getString(id);
    }
}
