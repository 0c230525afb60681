/*
 * Drives one Robolectric run: the backend's URL reaches the app through the notamil.api.url system
 * property before the launcher activity is built, the login tap is followed by up to 100 polls 50
 * ms apart (about five seconds) that idle the main looper until an activity starts, and the
 * backend stops in finally even when a step throws.
 */
package stub.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import br.com.raltator.notamil.R;
import stub.backend.Backend;

/**
 * The app's start: Robolectric plays the device. It starts the backend stand-in, points the app's
 * RestClient at it, launches the manifest's launcher activity and writes a PNG of the first screen
 * to target/screens/. With -Dlogin=e-mail:password it also types those into the login screen, taps
 * the login button and writes the screen that follows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(0);
        System.setProperty("notamil.api.url", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            write(activity, "first-screen.png");

            String login = System.getProperty("login");
            if (login != null) {
                String[] credentials = login.split(":", 2);
                ((EditText) activity.findViewById(R.id.campo_login_email)).setText(credentials[0]);
                ((EditText) activity.findViewById(R.id.campo_login_senha)).setText(credentials[1]);
                activity.findViewById(R.id.bt_login).performClick();
                for (int i = 0; i < 100 && Shadows.shadowOf(activity).peekNextStartedActivity() == null; i++) {
                    Thread.sleep(50);
                    Shadows.shadowOf(Looper.getMainLooper()).idle();
                }
                Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    Class<? extends Activity> nextClass =
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    write(Robolectric.buildActivity(nextClass, next).setup().get(), "after-login.png");
                }
            }
        } finally {
            backend.stop();
        }
    }

    private static void write(Activity activity, String name) throws Exception {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens", name);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen written to " + out.getAbsolutePath());
    }
}
