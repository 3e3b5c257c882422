/*
 * Callback that sets a file's height type to AUTO and closes its menu.
 */
package com.galletro.pps

class SelectAutoHeight(private val file: DPOSFile) : () -> Unit {
    override fun invoke() {
        file.heightType.value = HeightType.AUTO
        file.isHeightTypeExpanded.value = false
    }
}
