package com.galletro.pps.mvi

import com.galletro.pps.DPOSFile

internal class SetHeightAction(private val file: DPOSFile) : (String) -> Unit {
    override operator fun invoke(it: String) {
        // Empty or unparseable input becomes 0.0, e.g. "" or "1,5" store 0.0.
        file.height.value = it.toDoubleOrNull() ?: 0.0
    }
}
