/*
 * Callback that sets a file's height type to SLANT and closes its menu.
 */
package com.galletro.pps

class SelectSlantHeight(private val file: DPOSFile) : () -> Unit {
    override fun invoke() {
        file.heightType.value = HeightType.SLANT
        file.isHeightTypeExpanded.value = false
    }
}
