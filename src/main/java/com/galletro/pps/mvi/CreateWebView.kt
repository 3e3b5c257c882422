/*
 * Builds a full-size WebView for a given context, enables JavaScript, sends page loads through a
 * plain WebViewClient and starts loading the stored URL.
 */
package com.galletro.pps.mvi

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

@SuppressLint("SetJavaScriptEnabled")
internal class CreateWebView(private val url: String) : (Context) -> WebView {
    override fun invoke(context: Context): WebView {
        return WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            webViewClient = WebViewClient()

            settings.javaScriptEnabled = true

            // Qualified so it reads the constructor url, not WebView's own url property, which is
            // in scope inside apply.
            loadUrl(this@CreateWebView.url)
        }
    }
}
