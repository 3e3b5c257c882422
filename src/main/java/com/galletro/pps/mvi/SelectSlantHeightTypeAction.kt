/*
 * Callable action that sets a file's height type to SLANT and closes the height-type selector in
 * one step.
 */
package com.galletro.pps.mvi

import com.galletro.pps.DPOSFile
import com.galletro.pps.HeightType

internal class SelectSlantHeightTypeAction(private val file: DPOSFile) : () -> Unit {
    override operator fun invoke() {
        file.heightType.value = HeightType.SLANT
        file.isHeightTypeExpanded.value = false
    }
}
