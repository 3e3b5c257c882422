/*
 * Composable navigation button for the dialog. A click always returns the activity to the
 * SELECT_FILE status, and cancels m_pps first if the status was PROCESSING. The icon shows the
 * logo on the selection screen and a back arrow everywhere else.
 */
package com.galletro.pps.mvi

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.galletro.pps.R

internal class DialogNavigationIcon(private val activity: MainMVIActivity, private val state: MainState) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        IconButton(onClick = {
            if (activity.m_status.value == MainMVIActivity.Status.PROCESSING) {
                state.m_pps.cancel()
            }

            activity.m_status.value = MainMVIActivity.Status.SELECT_FILE
        }) {
            Icon(painterResource(if (activity.m_status.value == MainMVIActivity.Status.SELECT_FILE) R.drawable.logo else R.drawable.ic_back), "Back")
        }
    }
}
