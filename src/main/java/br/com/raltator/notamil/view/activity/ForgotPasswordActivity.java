/*
 * Shows the help desk's support page in a WebView under a toolbar whose Up arrow closes the
 * screen. onCreate sets up the toolbar and then loads Constants.SUPPORT_URL, after super.onCreate
 * has run.
 */
package br.com.raltator.notamil.view.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.raltator.notamil.Constants;
import br.com.raltator.notamil.R;

/**
 * The help desk's request form, where the user asks for a new password.
 */
public class ForgotPasswordActivity extends AbstractActivity {

    @Override
    protected int getToLayoutInflate() {
        return R.layout.activity_forgot_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // setSupportActionBar must come first, because it makes the toolbar the action bar that
        // this call returns.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Esqueci minha senha");

        WebView webView = (WebView) findViewById(R.id.webview_forgot_password);
        // Scripts on the loaded page run only while this setting is on.
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps the form's links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Constants.SUPPORT_URL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
