/*
 * Callback that takes a StatusData and switches the activity's m_status to SHOW_RESULT.
 */
package com.galletro.pps.mvi

import com.galletro.pps.data.StatusData

internal class ShowResultAction internal constructor(private val activity: MainMVIActivity) : (StatusData) -> Unit {
    override operator fun invoke(status: StatusData) {
        activity.m_status.value = MainMVIActivity.Status.SHOW_RESULT
    }
}
