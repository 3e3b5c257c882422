/*
 * Composable lambda object that shows the activity's app_name string resource as plain text.
 */
package com.galletro.pps

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

class AppNameTitle(val activity: MainActivity): @Composable (() -> Unit){
    @Composable
    override fun invoke() {
        Text(activity.getString(R.string.app_name))
    }
}
