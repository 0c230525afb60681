/*
 * Displays the commented essay body of the last report in a WebView. It loads
 * LaudoResultVO.lastResult.urlCorpoRedacaoComentado and sends the session access token and the
 * user's e-mail as the token and username request headers. The inner WebViewClient keeps every
 * navigation inside the WebView. It also drives the shared loadingContainer loader, showing it
 * when a page starts and removing it when the page finishes or an error is reported.
 */
package br.com.raltator.notamil.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.control.SessionManager;
import br.com.raltator.notamil.rest.model.LaudoResultVO;
import br.com.raltator.notamil.rest.model.User;

import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import util.LoaderUtils;

public class ComentarioFragment extends Fragment {
    private TextView commentLabel;

    private String testStr = "";

    public ComentarioFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comentario, container, false);

        WebView webView = (WebView)rootView.findViewById(R.id.webview_comments);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setUseWideViewPort(false);

        // SessionManager supplies both the user and the token; user.email is dereferenced below,
        // so a missing user throws before the page is requested.
        User user = SessionManager.instance().getUser(this.getActivity());
        String url = LaudoResultVO.lastResult.urlCorpoRedacaoComentado;

        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("token", SessionManager.instance().getAccessToken(this.getActivity()));
        extraHeaders.put("username", user.email);

        // Exceptions raised while starting the load are only logged, and the fragment still
        // returns its view with an empty WebView.
        try {
            webView.loadUrl(url, extraHeaders);
        } catch(Exception ex) {
            Logger.e(ex.getMessage());
        }

        return rootView;
    }


    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // The container is made visible before LoaderUtils shows the loader in it; getView()
            // is used here, so the fragment's view must still exist when a page starts.
            getView().findViewById(R.id.loadingContainer).setVisibility(View.VISIBLE);
            LoaderUtils.showLoader((AppCompatActivity)getActivity(), R.id.loadingContainer);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LoaderUtils.removeLoader((AppCompatActivity)getActivity(), R.id.loadingContainer);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a reported load error the loader is removed, so it does not stay up after a
            // failed page.
            super.onReceivedError(view, errorCode, description, failingUrl);

            LoaderUtils.removeLoader((AppCompatActivity)getActivity(), R.id.loadingContainer);

        }
    }
}
