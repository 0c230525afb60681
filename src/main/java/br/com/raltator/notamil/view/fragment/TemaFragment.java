/*
 * Loads a topic page into a WebView, taking its address from the "urlTema" extra of the hosting
 * activity's intent. The request carries the session's access token and the signed-in user's email
 * as the headers "token" and "username". When the extra is missing, the WebView is left empty and
 * the bare layout is returned. MyWebViewClient shows the loading container when a page starts and
 * removes the loader when it finishes or fails.
 */
package br.com.raltator.notamil.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.rest.model.User;

import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import util.LoaderUtils;

public class TemaFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tema, container, false);
        // Read from the intent that launched the activity, not from fragment arguments; null skips
        // all WebView setup.
        final String urlTema = getActivity().getIntent().getStringExtra("urlTema");
        if(urlTema != null){

            WebView myWebView = (WebView) rootView.findViewById(R.id.webview_tema);

            WebSettings webSettings = myWebView.getSettings();

            webSettings.setJavaScriptEnabled(true);

            myWebView.setWebViewClient(new MyWebViewClient());


            webSettings.setUseWideViewPort(false);
            // The user comes from the stored session and supplies the email sent as the username
            // header.
            User user = SessionManager.instance().getUser(getActivity());
            // These headers go only with this loadUrl call, together with the topic address.
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("token",SessionManager.instance().getAccessToken(getActivity()));
            extraHeaders.put("username", user.email);
            // A load failure is only logged, and the empty layout is still shown.
            try {
                myWebView.loadUrl(urlTema, extraHeaders);
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }

        return rootView;

    }

    private class MyWebViewClient extends WebViewClient {


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The page may go on loading after the screen's view is gone.
            if (getView() == null) return;
            getView().findViewById(R.id.loadingContainer).setVisibility(View.VISIBLE);
            LoaderUtils.showLoader((AppCompatActivity)getActivity(), R.id.loadingContainer);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Both the finished and the error callbacks remove the loader, so it is cleared
            // however the load ends.
            LoaderUtils.removeLoader((AppCompatActivity)getActivity(), R.id.loadingContainer);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LoaderUtils.removeLoader((AppCompatActivity)getActivity(), R.id.loadingContainer);
        }

    }
}
