/*
 * Callback that loads its stored URL into an existing WebView when invoked.
 */
package com.galletro.pps

import android.webkit.WebView

class WebViewLoader(val url: String) : (WebView) -> Unit {
    override fun invoke(view: WebView) {
        view.loadUrl(url)
    }
}
