/*
 * Adds a WebView, built in code, to the service frame of ServicoActivity and loads the URL from
 * the intent, with JavaScript and DOM storage turned on. Back first walks the WebView's own
 * history, and closes the screen only when there is no page left to go back to.
 */
package br.com.ralbenia.cliente;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Loads "extra_url" in a WebView, titled by the service "servico_id".
 */
public class WebViewActivity extends ServicoActivity {

    private WebView mWebView;

    @Override
    protected int getServicoId() {
        // Without the extra, the id falls back to 0.
        return getIntent().getIntExtra("servico_id", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Links open inside the WebView rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        ((FrameLayout) findViewById(R.id.fl_servico)).addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        String url = getIntent().getStringExtra("extra_url");
        // An absent or empty URL leaves the WebView blank instead of loading an empty address.
        if (!TextUtils.isEmpty(url))
            mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack())
            mWebView.goBack();
        else
            super.onBackPressed();
    }
}
