/*
 * Builds a WebView that fills its parent, enables JavaScript and starts loading the given URL.
 */
package com.galletro.pps

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewFactory(val url: String) : (Context) -> WebView {
    override fun invoke(context: Context): WebView {
        val webview = WebView(context)
        val webViewUrl = url
        webview.apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // A plain WebViewClient makes links load inside this WebView instead of being passed
            // to another app.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            loadUrl(webViewUrl)
        }
        return webview
    }
}
