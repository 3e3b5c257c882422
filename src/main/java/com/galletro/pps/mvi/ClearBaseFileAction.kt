/*
 * Callable action that unmarks a file as base by setting isBase to false.
 */
package com.galletro.pps.mvi

import com.galletro.pps.DPOSFile

internal class ClearBaseFileAction(private val file: DPOSFile) : () -> Unit {
    override operator fun invoke() {
        file.isBase.value = false
    }
}
