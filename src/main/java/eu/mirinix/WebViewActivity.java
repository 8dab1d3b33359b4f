/*
 * Shows a web page inside a banner activity, with the title, URL, analytics screen type and an
 * Auth header value passed as intent extras. onCreate also accepts two custom schemes that fill in
 * the privacy or terms page, and turns on bonus mode for the bonus type. It then loads the URL
 * with the shared API headers plus Auth. Two nested clients watch the page: a "404 Not Found"
 * title or a failed main-frame load replaces the content with a local error message and sets
 * hasError, which makes Back close the activity. mailto links go to the feedback sender instead of
 * being loaded.
 */
package eu.mirinix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import eu.mirinix.network.HeaderInterceptor;
import eu.mirinix.utils.AnalyticsTracker;
import eu.mirinix.utils.AppHelper;
import eu.mirinix.utils.DebugLog;
import eu.moneymaker.R;

import java.util.Map;

/**
 * Web view
 */
public class WebViewActivity extends BannerActivity {

    @Bind(R.id.webview) WebView mWebView;
    private boolean isBonus;
    /**
     * Set by the nested clients when they show the error page, and read by onBackPressed.
     */
    public boolean hasError;

    /**
     * Builds the same intent as startForResult without starting it, so a caller can launch it with
     * its own request code or flags.
     */
    public static Intent createIntent(
        Activity activity,
        String title,
        String url,
        String type,
        String auth) {
        final Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_auth", auth);
        return intent;
    }

    public static void start(Activity activity, String title, String url, String type) {
        // Plain starts also go through startActivityForResult with request code 888, so the
        // caller's onActivityResult sees them too.
        startForResult(activity, title, url, type, "");
    }

    public static void startForResult(
        Activity activity,
        String title,
        String url,
        String type,
        String auth) {
        final Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_auth", auth);
        activity.startActivityForResult(intent, 888);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        final Intent intent = getIntent();

        // The scheme checks overwrite the title and URL extras before anything reads them, so a
        // link with one of these schemes needs no extras of its own.
        if ("eu.mirinix.privacy".equals(intent.getScheme())) {
            intent.putExtra("extra_title", getString(R.string.menu_privacy_policy));
            intent.putExtra("extra_url", "http://legal.example/info/privacy-android.php");
        } else if ("eu.mirinix.terms".equals(intent.getScheme())) {
            intent.putExtra("extra_title", getString(R.string.menu_terms_and_conditions));
            intent.putExtra("extra_url", "http://legal.example/info/terms-android.php");
        }

        // The type extra also names the analytics screen in onResume. Only the bonus type changes
        // the layout here, by tinting the banner container with the primary color.
        isBonus = "web_bonus".equals(intent.getStringExtra("extra_type"));
        setBonusMode(isBonus);
        if (isBonus) {
        	bannerContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(intent.getStringExtra("extra_title"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mWebView.setWebChromeClient(new TitleChromeClient(this));
        mWebView.setWebViewClient(new ErrorAwareWebViewClient(this));
        mWebView.getSettings().setJavaScriptEnabled(true);

        Map<String, String> headers = HeaderInterceptor.buildHeaders(getApplicationContext());
        // The Auth header carries whatever value the caller passed, added to the shared headers
        // from HeaderInterceptor.
        headers.put("Auth", intent.getStringExtra("extra_auth"));
        mWebView.loadUrl(intent.getStringExtra("extra_url"), headers);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(getIntent().getStringExtra("extra_type"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After an error, the history has been cleared and the error page is showing, so Back
        // leaves the activity instead of returning to the failed page.
        if (!mWebView.canGoBack() || hasError) {
            super.onBackPressed();
        } else {
            mWebView.goBack();
        }
    }

    private static class TitleChromeClient extends WebChromeClient {
        private WebViewActivity activity;

        public TitleChromeClient(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            DebugLog.log("web_bonus", "onReceivedTitle: " + title);
            // A page whose title is exactly "404 Not Found" counts as a failed load, even though
            // the WebView reported no error.
            if (activity != null && title.equals("404 Not Found")) {
                activity.hasError = true;
                showErrorPage(view);
            } else {
                super.onReceivedTitle(view, title);
            }
        }
    }

    private static class ErrorAwareWebViewClient extends WebViewClient {
        private WebViewActivity activity;

        public ErrorAwareWebViewClient(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugLog.log("web_bonus", "shouldOverrideUrlLoading: " + url);

            boolean shouldOverride;

            // mailto: links are treated as feedback e-mail links
            if (url.startsWith("mailto:") && activity != null) {
                // Returning true stops the WebView from loading the mailto URL itself. Without an
                // activity, the link falls through to the default handling.
                AppHelper.sendFeedback(activity, Uri.parse(url));
                AnalyticsTracker.trackEvent("general", "send feedback", "web");
                shouldOverride = true;
            } else {
                shouldOverride = super.shouldOverrideUrlLoading(view, url);
            }

            return shouldOverride;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            DebugLog.log("web_bonus", "onReceivedError: " + error.toString());
            // Failures of sub-resources such as images or scripts are ignored; only a failed main
            // page shows the error page.
            if (!request.isForMainFrame()) {
                return;
            }
            if (activity != null) {
                activity.hasError = true;
            }
            showErrorPage(view);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Before Android M this older overload is called instead of the request-based one, and
            // it always shows the error page.
            DebugLog.log("web_bonus", "onReceivedError(Deprecated): " + failingUrl);
            if (activity != null) {
                activity.hasError = true;
            }
            showErrorPage(view);
        }
    }

    private static void showErrorPage(WebView webView) {
        // Stops the failing load, replaces it with the localized message as inline HTML, and
        // clears the history so there is no failed page to go back to.
        webView.stopLoading();
        webView.loadData(wrapInHtml(webView.getResources().getString(R.string.error_webview_message)),
                "text/html; charset=utf-8", "UTF-8");
        webView.clearHistory();
    }

    /**
     * Wraps the message in a small UTF-8 HTML document for loadData.
     */
    private static String wrapInHtml(String htmlBody) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head>" +
                "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><head><body>" + htmlBody + "</body></html>";
    }
}
