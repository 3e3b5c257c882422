/*
 * Callback that marks a file as base by setting its isBase state to true.
 */
package com.galletro.pps

class SetAsBase(private val file: DPOSFile) : () -> Unit {
    override fun invoke() {
        file.isBase.value = true
    }
}
