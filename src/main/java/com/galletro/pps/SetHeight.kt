package com.galletro.pps

class SetHeight(private val file: DPOSFile): (String) -> Unit{
    override fun invoke(text: String) {
        // Unparseable or empty input becomes NO_VALUE: "1,5" or "" gives 0.0, "1.5" gives 1.5.
        file.height.value = text.toDoubleOrNull() ?: NO_VALUE
    }
}
