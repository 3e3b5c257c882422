/*
 * Callable action that loads the stored URL into a given WebView.
 */
package com.galletro.pps.mvi

import android.webkit.WebView

internal class LoadUrlAction(private val url: String) : (WebView) -> Unit {
    override operator fun invoke(view: WebView) {
        view.loadUrl(url)
    }
}
