/*
 * One-shot events of MainMVIModel; Toast carries the text to show.
 */
package com.galletro.pps.mvi

sealed class MainSideEffect {
    data class Toast(val text: String) : MainSideEffect()
}
