/*
 * Static helpers for network checks, alerts and snackbars, form validation, UTC date text,
 * down-sampled bitmap decoding and dp-to-pixel conversion. Each helper is independent, and none
 * keeps state between calls.
 */
package util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.EditText;

import br.com.raltator.notamil.R;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static helpers only; the private constructor blocks instantiation.
 */
public class Utils {

    private Utils() {
    }

    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * The OK button only dismisses the dialog.
     */
    public static void showAlert(Context context, String title, String message) {
        showAlert(context, title, message, null);
    }

    /**
     * show() builds and displays the dialog in one step, so context must be able to host a window,
     * such as an activity.
     */
    public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_button_label_OK, listener)
                .show();
    }

    public static void showSnackbar(AppCompatActivity activity, String text, Snackbar.SnackbarDuration duration) {
        SnackbarManager.show(Snackbar.with(activity).text(text).duration(duration), activity);
    }

    /**
     * Whitespace-only text counts as empty.
     */
    public static boolean isEmpty(EditText field) {
        return field.getText().toString().trim().length() == 0;
    }

    public static boolean isValidEmail(String email) {
        // Null gives false rather than an exception. Otherwise the whole string must match the
        // platform's EMAIL_ADDRESS pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The input is milliseconds since the epoch, shown as the UTC day, e.g. 0 gives 01/01/1970.
     */
    public static String utcLongToDateString(long utcMillis) {
        // A new formatter is made on each call, because SimpleDateFormat is not thread-safe to
        // share.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        // UTC keeps the day from shifting with the device's time zone, so 86399999 still gives
        // 01/01/1970.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(utcMillis));
    }

    /**
     * Decodes the file halving its size while both sides stay at least reqWidth and reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromFile(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and decodes no
        // pixels.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // Worked example: a 4000x3000 image with a request of 1000x750 has halves 2000x1500. Sizes
        // 1 and 2 pass and 4 fails (375 < 750), so the image is decoded at 1/4, giving 1000x750.
        while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static float dpToPx(Resources res, float dp) {
        // For example, 16dp at density 2.0 gives 32.0. The result stays a float for the caller to
        // round.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
