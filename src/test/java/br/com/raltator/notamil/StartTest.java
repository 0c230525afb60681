/*
 * Launches the app's entry activity twice. With nothing saved it shows the login form and starts
 * nothing else. With a saved user whose token has an hour left, it moves on to the main screen.
 * The session is saved through the same singleton the app reads at launch.
 */
package br.com.raltator.notamil;

import android.app.Activity;

import org.junit.Test;

import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.rest.model.User;
import br.com.raltator.notamil.view.activity.LoginActivity;
import br.com.raltator.notamil.view.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launcher opens the login screen, or goes on to the main screen with a saved session. */
public class StartTest extends Harness {

    @Test
    public void withoutSessionTheLoginScreenShows() throws Exception {
        Activity activity = launch();
        assertEquals(LoginActivity.class, activity.getClass());
        assertNotNull(activity.findViewById(R.id.campo_login_email));
        assertNotNull(activity.findViewById(R.id.campo_login_senha));
        // No next activity is queued, so without a session the login screen does not forward.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withSessionMainActivityStarts() throws Exception {
        User user = new User();
        user.email = STUDENT;
        user.nome = "Ana";
        user.unparsedRoles = User.ROLE_ALUNO;
        user.token = "saved";
        // An hour ahead is well past the 500-second margin, so launching treats the saved token as
        // valid.
        user.tokenExpirationTime = SessionManager.calExpirationTime(3600);
        SessionManager.instance().saveLogin(context(), user);
        next(launch(), MainActivity.class);
    }
}
