/*
 * Shows a web page in a WebView, with the action bar title and the address taken from getPageTitle
 * and getPageUrl, which subclasses can override. onCreateView enables JavaScript and installs
 * MyWebViewClient before loading, so the client shows the loading container when a page starts and
 * removes the loader when it finishes or fails. An exception thrown by loadUrl is logged, and the
 * layout is still returned.
 */
package br.com.raltator.notamil.view.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.view.activity.MainActivity;

import com.orhanobut.logger.Logger;

import util.LoaderUtils;

public class SupportFragment2 extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_support_2, container, false);

        ((MainActivity) getActivity()).setActionBarTitle(getPageTitle());

        WebView myWebView = (WebView) rootView.findViewById(R.id.webview_support);

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Installed before loadUrl so the start event of the first page reaches this client and
        // the loader appears.
        myWebView.setWebViewClient(new MyWebViewClient());


        webSettings.setUseWideViewPort(false);
        // A failure here is only logged; the screen still appears, just without the page.
        try {
            myWebView.loadUrl(getPageUrl());
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }


        return rootView;

    }

    /**
     * The action bar title and the page loaded; ComoFuncionaFragment shows its own page through
     * the same screen.
     */
    protected String getPageTitle() {
        return "Suporte";
    }

    /**
     * Default page; a subclass overrides this together with getPageTitle to show a different page
     * on the same screen.
     */
    protected String getPageUrl() {
        return "https://helpdesk.example/hc/pt-br/requests/new";
    }


    /**
     * Reads the fragment's rootView and activity, so it is only meaningful while the fragment's
     * view exists.
     */
    private class MyWebViewClient extends WebViewClient {


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // The container is made visible first so that LoaderUtils has a visible place to show
            // its loader.
            rootView.findViewById(R.id.loadingContainer).setVisibility(View.VISIBLE);
            LoaderUtils.showLoader((AppCompatActivity)getActivity(), R.id.loadingContainer);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Page finished and page error both remove the loader, so a failed load does not leave
            // it spinning.
            LoaderUtils.removeLoader((AppCompatActivity)getActivity(), R.id.loadingContainer);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LoaderUtils.removeLoader((AppCompatActivity)getActivity(), R.id.loadingContainer);
        }

    }
}
