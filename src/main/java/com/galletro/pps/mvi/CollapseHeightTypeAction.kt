/*
 * Callable action that closes a file's height-type selector by setting isHeightTypeExpanded to
 * false.
 */
package com.galletro.pps.mvi

import com.galletro.pps.DPOSFile

internal class CollapseHeightTypeAction(private val file: DPOSFile) : () -> Unit {
    override operator fun invoke() {
        file.isHeightTypeExpanded.value = false
    }
}
