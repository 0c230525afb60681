/*
 * Shows and hides a Loader fragment inside a given container view; the two methods find the same
 * fragment through the tag "TAG".
 */
package util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.view.adapter.Loader;

import com.orhanobut.logger.Logger;

public class LoaderUtils{

    /**
     * replace removes any fragment already added to the container rather than covering it; any
     * exception during the transaction is logged and swallowed.
     */
    public static void showLoader(AppCompatActivity context, int layoutToReplace) {
        try {
            FragmentManager fragmentManager = context.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, 0);
            transaction.replace(layoutToReplace, new Loader(), "TAG");
            transaction.commit();
        }catch (Exception ex){
            Logger.e(ex.getMessage());
        }
    }

    public static void removeLoader(AppCompatActivity context, int layoutToReplace) {


        // No transaction is attempted for a null or finishing activity.
        if (context != null && !context.isFinishing()) {
            try {
                final Fragment fragment = context.getSupportFragmentManager().findFragmentByTag("TAG");

                if (fragment != null) {
                    FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(0, R.anim.exit_to_left);
                    transaction.hide(fragment);
                    transaction.commit();
                    // The view is also hidden at once because commit is applied asynchronously;
                    // the fragment is hidden, not removed, so it stays in the manager under the
                    // same tag.
                    fragment.getView().setVisibility(View.GONE);
                }

            }catch (Exception e){
                Logger.e(e.getMessage());
            }

        }
    }
}
