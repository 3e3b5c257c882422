/*
 * Removes a file from the shared file list, then publishes the new list size through the
 * activity's m_filesCount.
 */
package com.galletro.pps.mvi

import com.galletro.pps.DPOSFile

internal class RemoveFileAction(private val state: MainState, private val file: DPOSFile, private val activity: MainMVIActivity) : () -> Unit {
    override operator fun invoke() {
        state.m_files.remove(file)
        activity.m_filesCount.value = state.m_files.size
    }
}
