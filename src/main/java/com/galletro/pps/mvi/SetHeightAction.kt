package com.galletro.pps.mvi

import com.galletro.pps.DPOSFile
import com.galletro.pps.NO_VALUE

internal class SetHeightAction(private val file: DPOSFile) : (String) -> Unit {
    override operator fun invoke(text: String) {
        // Empty or unparseable input becomes NO_VALUE, e.g. "" or "1,5" store 0.0.
        file.height.value = text.toDoubleOrNull() ?: NO_VALUE
    }
}
