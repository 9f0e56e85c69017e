package com.draratix.android.sdk.graphics;

import android.app.Activity;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.draratix.android.sdk.activity.DraraTixBaseViewController;
import com.draratix.android.sdk.utility.Utils;

/**
 * A second web view over the offer, for a page the offer opens (a click-through, a new
 * window), with a bar whose close button returns to the offer.
 */
public class DraraTixWebViewWithClosableNavBar extends RelativeLayout {

    private final WebView webView;

    public DraraTixWebViewWithClosableNavBar(Activity activity, final DraraTixBaseViewController viewController) {
        super(activity);
        setBackgroundColor(Color.WHITE);
        Button close = new Button(activity);
        close.setId(Utils.generateViewIdCompat());
        close.setText("Close");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewController.removeNewClosableWebViewAndResumeOffer(false);
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(BELOW, close.getId());
        addView(webView, params);
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Hands this view's web view to a page's request for a new window.
     */
    public void notifyTransportOfWebView(Message resultMsg) {
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(webView);
        resultMsg.sendToTarget();
    }

    /**
     * Back: one page back in this web view, or back to the offer from its first page.
     */
    public void popWebViewFromBackStack(DraraTixBaseViewController viewController) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            viewController.removeNewClosableWebViewAndResumeOffer(false);
        }
    }
}
