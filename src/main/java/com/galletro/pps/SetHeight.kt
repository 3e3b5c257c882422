package com.galletro.pps

class SetHeight(private val file: DPOSFile): (String) -> Unit{
    override fun invoke(p1: String) {
        // Unparseable or empty input becomes NO_VALUE: "1,5" or "" gives 0.0, "1.5" gives 1.5.
        file.height.value = p1.toDoubleOrNull() ?: NO_VALUE
    }
}
