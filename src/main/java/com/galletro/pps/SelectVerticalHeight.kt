/*
 * Callback that sets a file's height type to VERTICAL and closes its menu.
 */
package com.galletro.pps

class SelectVerticalHeight(private val file: DPOSFile) : () -> Unit {
    override fun invoke() {
        file.heightType.value = HeightType.VERTICAL
        file.isHeightTypeExpanded.value = false
    }
}
