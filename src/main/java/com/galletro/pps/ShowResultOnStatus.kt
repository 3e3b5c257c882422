/*
 * Status callback that switches the activity to SHOW_RESULT for any StatusData it receives.
 */
package com.galletro.pps

import com.galletro.pps.data.StatusData

class ShowResultOnStatus(val activity: MainActivity): (StatusData) -> Unit{
    override fun invoke(status: StatusData) {
        activity.m_status.value = MainActivity.Status.SHOW_RESULT
    }
}
