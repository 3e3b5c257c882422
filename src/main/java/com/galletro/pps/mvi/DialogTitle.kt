/*
 * Composable title that shows the app_name string resource, read through the activity's getString.
 */
package com.galletro.pps.mvi

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import com.galletro.pps.R

internal class DialogTitle(private val activity: MainMVIActivity) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        Text(activity.getString(R.string.app_name))
    }
}
