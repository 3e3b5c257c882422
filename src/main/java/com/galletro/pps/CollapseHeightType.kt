/*
 * Callback that closes a file's height-type menu by setting isHeightTypeExpanded to false.
 */
package com.galletro.pps

class CollapseHeightType(private val file: DPOSFile) : () -> Unit {
    override fun invoke() {
        file.isHeightTypeExpanded.value = false
    }
}
