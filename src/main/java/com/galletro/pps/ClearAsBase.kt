/*
 * Callback that unmarks a file as base by setting its isBase state to false.
 */
package com.galletro.pps

class ClearAsBase(private val file: DPOSFile) : () -> Unit {
    override fun invoke() {
        file.isBase.value = false
    }
}
