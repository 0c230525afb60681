/*
 * Shows the session user's profile: name, school year, email, available credits and a round
 * avatar. The avatar starts as a bundled drawable and is replaced by a downloaded Facebook photo
 * when the stored user has a non-empty Facebook id. An overflow menu item named Logout asks for
 * confirmation, then ends the app session and the Facebook login. `SessionManager` supplies the
 * user data and handles logout, and the download runs in an AsyncTask that writes into this
 * fragment's view.
 */
package br.com.raltator.notamil.view.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.rest.model.User;
import br.com.raltator.notamil.view.activity.MainActivity;
import br.com.raltator.notamil.view.drawer.NavigationDrawerFragment;

import com.facebook.login.LoginManager;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import util.FacebookLoginHelper;

public class ProfileFragment extends Fragment{

    /**
     * Set on the background thread in `doInBackground` and used there to open the connection.
     */
    URL image_path;
    /**
     * Kept so that `onPostExecute` can find the avatar view after the download finishes.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.activity_profile, container, false);

        // Needed so that `onCreateOptionsMenu` is called and the Logout item is added.
        setHasOptionsMenu(true);

        //Actionbar name:
        ((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.screen_title_profile));

        // The bundled avatar is shown at once, so the profile has a picture even when no download
        // happens or a download fails.
        Bitmap avatar = BitmapFactory.decodeResource(getResources(), R.drawable.avatar);

        User user   = SessionManager.instance().getUser(getActivity());
        ((TextView)rootView.findViewById(R.id.user_name)).setText(user.nome);
        ((TextView)rootView.findViewById(R.id.user_ano)).setText(user.anoEscolar);
        ((TextView)rootView.findViewById(R.id.user_email)).setText(user.email);
        // The credits label is optional in the layout, so the credit count is set only when the
        // view is found.
        TextView LabelCredits = (TextView) rootView.findViewById(R.id.user_credits);
        if(LabelCredits != null)
            LabelCredits.setText(String.valueOf(user.qtdCreditosDisponiveis));

        ImageView avatarContainer = (ImageView) rootView.findViewById(R.id.profile_photo);
        // Wraps the bitmap in the drawer's round drawable so that the profile photo is drawn in
        // the same round style as the drawer.
        avatarContainer.setImageDrawable(new NavigationDrawerFragment.RoundImage(avatar));

        // The download starts only for users with a stored, non-empty Facebook id.
        if(user.facebookUserId != null && user.facebookUserId.length()>0) {
            new DownloadImageTask().execute(user.facebookUserId);
        }else{
            Logger.d("Facebook id not found in db data");
        }

        // Called on every view creation, after the fields are filled.
        SessionManager.instance().dumpDbData(getActivity());

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Added in code with a plain title and kept in the overflow menu, never shown as an action
        // button.
        MenuItem logout =  menu.add("Logout");
        logout.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        logout.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                AlertDialog.Builder logoutDialogBuilder =
                        new AlertDialog.Builder(ProfileFragment.this.getActivity());
                logoutDialogBuilder.setTitle(ProfileFragment.this.getActivity().getString(R.string.logout_dialog_title));
                logoutDialogBuilder.setMessage(ProfileFragment.this.getActivity().getString(R.string.logout_dialog_message));
                logoutDialogBuilder.setPositiveButton(ProfileFragment.this.getActivity().getString(R.string.dialog_button_label_OK),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                                // The app session is ended first. A failure in the Facebook logout
                                // is caught and logged, so the session logout still stands.
                                SessionManager.instance().logoutUser(ProfileFragment.this.getActivity());
                                try {
                                    LoginManager.getInstance().logOut();
                                } catch (Exception ex) {
                                    Logger.e(ex.getMessage());
                                }
                            }
                        });
                logoutDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked cancel so dismiss dialog
                        dialog.dismiss();
                    }
                });
                logoutDialogBuilder.create();
                logoutDialogBuilder.show();

                return true;
            }
        });
    }

    /**
     * Fetches the Facebook profile picture off the UI thread and swaps it into the avatar view on
     * the UI thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // The URL comes from `FacebookLoginHelper`, not from the task's arguments.
            String photoURL = FacebookLoginHelper.getFacebookPhotoURL();

            try {
                image_path = new URL(photoURL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A malformed URL ends the task with null, so the bundled avatar stays.
                return null;
            }

            Bitmap profilePicture = null;
            try {
                // An IOException leaves `profilePicture` null. `decodeStream` also returns null
                // for data that is not an image.
                profilePicture = BitmapFactory.decodeStream(image_path.openConnection().getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }

            return profilePicture;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result keeps the bundled avatar; otherwise the downloaded picture is drawn
            // with the same round drawable.
            if(result != null) {
                ImageView user_picture = (ImageView) rootView.findViewById(R.id.profile_photo);
                user_picture.setImageDrawable(new NavigationDrawerFragment.RoundImage(result));
            }
        }

    }
}
