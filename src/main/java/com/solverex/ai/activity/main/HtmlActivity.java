/*
 * Shows the web page named by the WEBVIEW_URL extra in a WebView with JavaScript on and zoom off.
 * Each title the page reports is pushed onto mTitles and shown in the title bar. Back navigation,
 * from either the title bar button or the back key, goes back in the WebView history, pops the
 * title stack and shows the previous title, and closes the screen when there is no history left. A
 * progress dialog covers each page load, and onDestroy detaches and destroys the WebView.
 */
package com.solverex.ai.activity.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.solverex.ai.R;
import com.solverex.ai.framework.BaseTaskActivity;

import java.util.ArrayList;

public class HtmlActivity extends BaseTaskActivity {

    /**
     * Stack of page titles in the order they were received; back navigation pops the top and shows
     * the new top.
     */
    private ArrayList<String> mTitles = new ArrayList<>();
    private LinearLayout mContainerLay;
    private WebView mWebView;
    private String mUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        // initView runs before loadUrl so that the clients and settings are in place for the first
        // page.
        mUrl = getIntent().getStringExtra("WEBVIEW_URL");
        initView();
        mWebView.loadUrl(mUrl);
    }

    private void initView() {
        setBackImageViewVisible(true);
        // The title bar back button goes back in the web history when it can and closes the screen
        // otherwise.
        setBackImageViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    // Keeps at least one title: for example, [A, B] becomes [A] and shows A, while
                    // [A] is left as it is.
                    if (mTitles != null && mTitles.size() > 1) {
                        mTitles.remove(mTitles.size() - 1);
                        setCommonTitleText(mTitles.get(mTitles.size() - 1));
                    }
                } else {
                    finish();
                }
            }
        });
        mContainerLay = (LinearLayout) findViewById(R.id.wv_container);
        mWebView = (WebView) findViewById(R.id.wv_content);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条风格：不占用空间，覆盖在视图边缘
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);// 让图片自适应
        mWebView.getSettings().setSavePassword(false);
        mWebView.setWebChromeClient(new TitleChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgressDialog();
            }
        });
    }

    private class TitleChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setCommonTitleText(title);
            mTitles.add(title);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key mirrors the title bar button and returns true so that the superclass
        // doesn't also act on it.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            if (mTitles != null && mTitles.size() > 1) {
                mTitles.remove(mTitles.size() - 1);
                setCommonTitleText(mTitles.get(mTitles.size() - 1));
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The WebView is detached from its container before it is destroyed.
            mContainerLay.removeView(mWebView);
            mWebView.destroy();
        }
    }
}
