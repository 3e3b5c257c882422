/*
 * Text-change callback that stores the text as the file's antenna ID without trimming or checking
 * it.
 */
package com.galletro.pps

class SetAntennaId(private val file: DPOSFile) : (String) -> Unit {
    override fun invoke(text: String) {
        file.antennaID.value = text
    }
}
