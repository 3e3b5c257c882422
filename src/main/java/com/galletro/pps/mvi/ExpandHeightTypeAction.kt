/*
 * Callable action that opens a file's height-type selector by setting isHeightTypeExpanded to
 * true.
 */
package com.galletro.pps.mvi

import com.galletro.pps.DPOSFile

internal class ExpandHeightTypeAction(private val file: DPOSFile) : () -> Unit {
    override operator fun invoke() {
        file.isHeightTypeExpanded.value = true
    }
}
