/*
 * Callable action that sets a file's height type to VERTICAL and closes the height-type selector
 * in one step.
 */
package com.galletro.pps.mvi

import com.galletro.pps.DPOSFile
import com.galletro.pps.HeightType

internal class SelectVerticalHeightTypeAction(private val file: DPOSFile) : () -> Unit {
    override operator fun invoke() {
        file.heightType.value = HeightType.VERTICAL
        file.isHeightTypeExpanded.value = false
    }
}
