/*
 * Composable lambda wrapper that renders the activity's Dialog composable when invoked.
 */
package com.galletro.pps.mvi

import androidx.compose.runtime.Composable

internal class DialogContent(private val activity: MainMVIActivity) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        activity.Dialog()
    }
}
