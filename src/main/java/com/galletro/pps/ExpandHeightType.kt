/*
 * Callback that opens a file's height-type menu by setting isHeightTypeExpanded to true.
 */
package com.galletro.pps

class ExpandHeightType(private val file: DPOSFile) : () -> Unit {
    override fun invoke() {
        file.isHeightTypeExpanded.value = true
    }
}
