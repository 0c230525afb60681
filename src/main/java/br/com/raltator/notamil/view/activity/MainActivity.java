/*
 * Main screen: a navigation drawer whose items swap a fragment into container, under a header with
 * the user's name, credit count and avatar. The avatar starts as a rounded default image. For a
 * user linked to Facebook, a background task replaces it with the profile picture. Tapping the
 * header opens the profile; the back key only opens or closes the drawer. Fragments here go
 * through the framework FragmentManager, not the support one.
 */
package br.com.raltator.notamil.view.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.rest.model.User;
import br.com.raltator.notamil.view.drawer.NavigationDrawerCallbacks;
import br.com.raltator.notamil.view.drawer.NavigationDrawerFragment;
import br.com.raltator.notamil.view.fragment.ComoFuncionaFragment;
import br.com.raltator.notamil.view.fragment.MinhasRedacoesFragment;
import br.com.raltator.notamil.view.fragment.ProfileFragment;
import br.com.raltator.notamil.view.fragment.SupportFragment2;
import br.com.raltator.notamil.view.fragment.TemaListFragment;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import util.FacebookLoginHelper;

public class MainActivity extends AppCompatActivity implements NavigationDrawerCallbacks {

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private Toolbar mToolbar;
    /**
     * Set by the download task to the address it fetches.
     */
    URL image_path;
    /**
     * The fragment most recently chosen from the drawer.
     */
    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        // On Lollipop and later, the status bar is translucent over the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            );
        }

        Bitmap avatar = BitmapFactory.decodeResource(getResources(), R.drawable.avatar);
        User user = SessionManager.instance().getUser(this);
        ImageView avatarContainer = (ImageView) findViewById(R.id.imgAvatar);
        // The default avatar is shown at once, so the header has an image while the Facebook
        // picture loads.
        avatarContainer.setImageDrawable(new NavigationDrawerFragment.RoundImage(avatar));
        // A null or empty Facebook id skips the download and keeps the default avatar.
        if (user.facebookUserId != null && user.facebookUserId.length() > 0) {
            new DownloadImageTask().execute(user.facebookUserId);
        } else {
            Logger.d("Facebook id not found in db data");
        }
        RelativeLayout navigationHeader = (RelativeLayout) findViewById(R.id.navigationHeader);
        navigationHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new ProfileFragment())
                        .commit();

                // After showing the profile, the drawer is closed and its current item unselected.
                mNavigationDrawerFragment.closeDrawer();

                mNavigationDrawerFragment.unselectCurrent(-1);

            }
        });

        // <editor-fold desc="Drawer">
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.fragment_drawer);

        // setup binds the drawer fragment, found in the layout, to the DrawerLayout and the
        // toolbar.
        mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), mToolbar);

        // The credits line is the count followed by the credits string: for 3 credits it reads "3
        // " plus that string. The drawer gets its own decoded copy of the default avatar.
        mNavigationDrawerFragment
                .setUserData(user.nome, String.valueOf(user.qtdCreditosDisponiveis) + " " + getString(R.string.credits),
                        BitmapFactory.decodeResource(getResources(), R.drawable.avatar));

        // </editor-fold>





    }

    /**
     * Called by the drawer with the chosen index. Any index outside 0–3 falls back to the theme
     * list, the same as index 0.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {

        //Escolha da tela que aparecerá dependendo do item selecionado do drawer.
        switch (position) {
            case 0:
                fragment = new TemaListFragment();
                break;
            case 1:
                fragment = new MinhasRedacoesFragment();
                break;
            case 2:
                fragment = new ComoFuncionaFragment();
                break;
            case 3:
                fragment = new SupportFragment2();
                break;
            default:
                fragment = new TemaListFragment();
                break;
        }
        // chamada do fragmento com a substituicao
        FragmentManager fragmentManager = getFragmentManager();
        // replace removes the previous screen from container, so only one drawer screen shows at a
        // time.
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit();


    }

    @Override
    public void onBackPressed() {
        // Back never reaches super, so the back key does not close this screen; it only toggles
        // the drawer.
        if (!mNavigationDrawerFragment.isDrawerOpen())
            mNavigationDrawerFragment.openDrawer();
        else
            mNavigationDrawerFragment.closeDrawer();
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean handled;

        // The main menu is inflated only while the drawer is closed; when it is open, the result
        // from super is used.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.main, menu);
            handled = true;
        } else
            handled = super.onCreateOptionsMenu(menu);

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches the Facebook profile picture off the main thread and puts it into the avatar view.
     * Each failure path returns null, which leaves the default avatar in place.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strs) {
            // The address comes from FacebookLoginHelper; if it is malformed, the task returns
            // null.
            String photoUrl = FacebookLoginHelper.getFacebookPhotoURL();
            try {
                image_path = new URL(photoUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
            Bitmap profilePicture;
            // The stream is closed once decoded, or when the connection fails.
            try (InputStream in = image_path.openConnection().getInputStream()) {
                // decodeStream also returns null for data that is not an image, and onPostExecute
                // treats that like a failed download.
                profilePicture = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return profilePicture;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, so the view can be updated here; a null result keeps the
            // default avatar and logs an error.
            ImageView user_picture = (ImageView) findViewById(R.id.imgAvatar);
            if (result != null) {
                user_picture.setImageDrawable(new NavigationDrawerFragment.RoundImage(result));
            } else {
                Logger.e("Facebook image is null");
            }
        }

    }


}
