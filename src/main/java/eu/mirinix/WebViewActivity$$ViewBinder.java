/*
 * Looks up the required web view in WebViewActivity's layout and stores it in mWebView, then
 * clears the field on unbind. Unlike the fragment binders, it has no base binder to call.
 */
package eu.mirinix;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import eu.moneymaker.R;

public class WebViewActivity$$ViewBinder<T extends eu.mirinix.WebViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mWebView = (WebView) finder.castView((View) finder.findRequiredView(source, R.id.webview, "field 'mWebView'"), R.id.webview, "field 'mWebView'");
  }

  @Override
  public void unbind(T target) {
    target.mWebView = null;
  }
}
