/*
 * Login screen where users sign in with email and password or with the Facebook button; a user who
 * is already logged in is sent straight to the main screen. A tap on the login button builds a
 * LoginRequestVO from the two fields and starts a LoginRequestHandler tied to loadingContainer.
 * showLoader and removeLoader put a Loader fragment into that container and hide it again.
 * Facebook results that arrive in onActivityResult go to the helper's callback manager.
 */
package br.com.raltator.notamil.view.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.Intents;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.rest.handler.LoginRequestHandler;
import br.com.raltator.notamil.rest.model.LoginRequestVO;
import br.com.raltator.notamil.view.adapter.Loader;

import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.widget.LoginButton;
import com.orhanobut.logger.Logger;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;

import util.FacebookLoginHelper;
import util.ILoaderContainer;
import util.OrientationUtils;

public class LoginActivity extends AbstractActivity implements ILoaderContainer {

    /**
     * Filled by ButterKnife during super.onCreate, so these fields are null before that call.
     */
    @InjectView(R.id.facebook_login_button)
    LoginButton ButtonFacebook;

    @InjectView(R.id.campo_login_email)
    EditText FieldEmail;

    @InjectView(R.id.campo_login_senha)
    EditText FieldPassword;

    @InjectView(R.id.bt_login)
    Button ButtonLogin;

    private CallbackManager callbackManager;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(final Bundle savedInstanceState) {
        // The logger, the Facebook SDK and the portrait lock are set up before super.onCreate
        // inflates the layout. The layout holds the Facebook LoginButton, which needs the SDK
        // initialized first.
        Logger.init("foo").hideThreadInfo();
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        OrientationUtils.lockOrientationPortrait(this);
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // On Lollipop and later, the content is laid out behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            );
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        boolean userLoggedIn = SessionManager.instance().isUserLoggedIn(this);

        // The session check runs after inflation, and the Facebook button is set up only for users
        // who are not logged in.
        if (userLoggedIn) {
            startActivity(Intents.goToMain(this));
        } else {
            FacebookLoginHelper.setupLoginToFacebook(this, ButtonFacebook, Arrays.asList("public_profile, email"));
        }
    }



    @Override
    protected int getToLayoutInflate() {
        return R.layout.activity_login;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        // Returning true shows the inflated menu; the settings item is consumed without any
        // action.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onClickSignup(View view) {
        startActivity(Intents.goToSignup(this));

    }

    public void onClickForgotPassword(View view) {
        startActivity(Intents.goToForgotPassword(this));
    }

    public void onClickLogin(final View view) {

        // A tap is ignored while a login request is in flight.
        if (!hasPendingRequest()) {

            String email = FieldEmail.getText().toString();
            String pass = FieldPassword.getText().toString();

            LoginRequestVO info = new LoginRequestVO();
            info.login = email;
            info.senha = pass;

            // The handler from go() is stored so that hasPendingRequest sees this request.
            handler = LoginRequestHandler.get(this, info).setAnimatedLoader(R.id.loadingContainer).go();
        }

    }

    @Override
    public void showLoader() {
        try {
            // Replaces the contents of loadingContainer with a new Loader tagged "TAG", the tag
            // removeLoader looks up. The loader slides in from the right and has no exit
            // animation. Any failure is printed, and the screen goes on without a loader.
            fm = getSupportFragmentManager();
            ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right,0);
            ft.replace(R.id.loadingContainer, new Loader(),"TAG");
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void removeLoader() {
       // The loader is hidden, not removed, and its view is also set to GONE at once. As in
       // showLoader, the state may already be saved when the answer arrives.
       Fragment f =  getSupportFragmentManager().findFragmentByTag("TAG");
       // If no loader has been shown, there is nothing to hide.
       if(f != null){
           FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
           ft.setCustomAnimations(0, R.anim.exit_to_left);
           ft.hide(f);
           ft.commitAllowingStateLoss();
           f.getView().setVisibility(View.GONE);
       }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook login results come back here and are passed on with the request and result
        // codes unchanged.
        FacebookLoginHelper.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }



}
