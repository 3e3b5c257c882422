package com.galletro.pps

class SetAntennaId(private val file: DPOSFile) : (String) -> Unit {
    /**
     * Stores the text exactly as typed, with no trimming or validation; empty text is kept.
     */
    override fun invoke(p1: String) {
        file.antennaID.value = p1
    }
}
