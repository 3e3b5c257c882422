/*
 * Callable action that marks a file as base by setting isBase to true.
 */
package com.galletro.pps.mvi

import com.galletro.pps.DPOSFile

internal class SetBaseFileAction(private val file: DPOSFile) : () -> Unit {
    override operator fun invoke() {
        file.isBase.value = true
    }
}
