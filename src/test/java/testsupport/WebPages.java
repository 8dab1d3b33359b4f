/*
 * Simulates a sub-resource load error on a WebView, since Robolectric's WebView loads nothing.
 * failPart builds a request with isForMainFrame false for the given URL and a host-lookup error.
 * It then calls the WebViewClient that the code under test installed on the view through the
 * three-argument onReceivedError.
 */
package testsupport;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a WebView tells its client when one part of a page, such as an image, fails to load; the
 * test WebView fetches nothing itself.
 */
public final class WebPages {

    private WebPages() {
    }

    public static void failPart(WebView view, final String url) {
        // isForMainFrame returns false so the client sees a failed part of the page, such as an
        // image, not a failed page.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "not found";
            }
        };
        // The shadow returns the client the activity set with setWebViewClient. If none was set,
        // this call throws a NullPointerException.
        shadowOf(view).getWebViewClient().onReceivedError(view, request, error);
    }
}
