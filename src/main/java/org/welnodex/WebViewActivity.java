/*
 * Shows a URL in a WebView with JavaScript enabled and the headers from HeadersInterceptor, titled
 * from the launching intent and with an optional feedback menu. The two client classes watch for
 * main-frame load errors and for a "404 Not Found" page title. Either one replaces the content
 * with an inline error page, clears the history and sets errorShown. The back key steps back
 * through the page history until that flag is set and closes the activity after that. Links
 * containing "@" are handed to AppHelper.sendFeedback instead of being loaded.
 */
package org.welnodex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    /**
     * Package-visible so the static client classes can set it. It is never cleared, so after one
     * error the back key always leaves the activity.
     */
    boolean errorShown;

    /**
     * onCreate and onCreateOptionsMenu read these extras back under the same keys. Feedback
     * defaults to off when its extra is missing.
     */
    public static void start(Context context, String title, String url, boolean enableFeedback) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_feedback", enableFeedback);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welnodex_web_view);

        String title = getIntent().getStringExtra("extra_title");
        // Depending on the theme there may be no action bar, so the title is set only when one
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        webView = (WebView) findViewById(R.id.webview);
        // The clients are set before loadUrl so that errors and the title of the first page are
        // already observed.
        webView.setWebChromeClient(new NotFoundChromeClient(this));
        webView.setWebViewClient(new ErrorViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);

        // These headers go only with this initial load, not with navigations the page triggers
        // later.
        Map<String, String> headers = HeadersInterceptor.buildHeaders(getApplicationContext());
        webView.loadUrl(getIntent().getStringExtra("extra_url"), headers);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when the launcher enabled feedback, so action_feedback can
        // only be selected in that case.
        if (getIntent().getBooleanExtra("extra_feedback", false)) {
            getMenuInflater().inflate(R.menu.web_view, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_feedback) {
            // Sends feedback to a fixed address through AppHelper instead of loading anything in
            // the WebView.
            String email = "user_feedback@mail.example";
            AppHelper.sendFeedback(this, email);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Once an error page is shown the history has been cleared, so back falls through to the
        // default behavior and closes the activity.
        if (webView.canGoBack() && !errorShown)
            webView.goBack();
        else
            super.onBackPressed();
    }

    /**
     * Holds a strong reference to the activity for as long as the WebView keeps this client.
     */
    private static class ErrorViewClient extends WebViewClient {

        private WebViewActivity activity;

        ErrorViewClient(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLog.log("WebViewActivity", "shouldOverrideUrlLoading: " + url);
            // Any URL containing "@" counts as a feedback address, and returning true stops the
            // WebView from loading it. Without an activity, default handling applies.
            if (url.contains("@") && activity != null) {
                AppHelper.sendFeedback(activity, url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            AppLog.log("WebViewActivity", "onReceivedError: " + error.toString());
            // Errors for images, scripts and other subresources are only logged; only a failed
            // main document swaps in the error page.
            if (!request.isForMainFrame()) {
                return;
            }

            if (activity != null) {
                activity.errorShown = true;
            }
            showErrorPage(view);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback has no request to inspect, so every error it reports shows the
            // error page.
            AppLog.log("WebViewActivity", "onReceivedError(Deprecated): " + failingUrl);

            if (activity != null) {
                activity.errorShown = true;
            }
            showErrorPage(view);
        }
    }

    private static class NotFoundChromeClient extends WebChromeClient {

        private WebViewActivity activity;

        NotFoundChromeClient(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Compares the whole title exactly, so only a page titled "404 Not Found" triggers the
            // error page; any other title goes to the default handler.
            if (activity != null && title.equals("404 Not Found")) {
                activity.errorShown = true;
                showErrorPage(view);
            } else {
                super.onReceivedTitle(view, title);
            }
        }
    }

    private static void showErrorPage(WebView webView) {
        // Stops the failing load first so it cannot replace the error page, then clears the back
        // list so the failed page cannot be returned to.
        webView.stopLoading();
        webView.loadData(buildErrorHtml(webView.getResources().getString(R.string.error_webview_message)), "text/html; charset=utf-8", "UTF-8");
        webView.clearHistory();
    }

    /**
     * The message is concatenated into the body as it is, inside a minimal HTML page declared as
     * UTF-8.
     */
    private static String buildErrorHtml(String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><head><body>" +
                message + "</body></html>";
    }
}
