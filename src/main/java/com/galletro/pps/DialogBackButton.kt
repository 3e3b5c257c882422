/*
 * Top-bar icon button that returns the screen to file selection and first cancels a running PPS
 * job; its icon is the logo while on file selection and a back arrow in every other status.
 */
package com.galletro.pps

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

class DialogBackButton(private val activity: MainActivity): @Composable (() -> Unit){
    @Composable
    override fun invoke() {
        // m_pps is cancelled only while the status is PROCESSING; in every status the click then
        // sets SELECT_FILE.
        IconButton(onClick = {
            if (activity.m_status.value == MainActivity.Status.PROCESSING)
                activity.viewModel.m_pps.cancel()
            activity.m_status.value = MainActivity.Status.SELECT_FILE
        }) {
            Icon(
                painter = painterResource(
                    id = when (activity.m_status.value) {
                        MainActivity.Status.SELECT_FILE -> R.drawable.logo
                        else -> R.drawable.ic_back
                    }
                ),
                contentDescription = "Back"
            )
        }
    }
}
