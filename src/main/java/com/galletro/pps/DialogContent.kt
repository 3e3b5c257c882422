/*
 * Composable lambda object that renders the activity's Dialog composable and does nothing else.
 */
package com.galletro.pps

import androidx.compose.runtime.Composable

class DialogContent(private val activity: MainActivity): @Composable (() -> Unit){
    @Composable
    override fun invoke() {
        activity.Dialog()
    }
}
