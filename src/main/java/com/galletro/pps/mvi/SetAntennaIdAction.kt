/*
 * Callable action that stores the given text, as is, as the file's antenna ID.
 */
package com.galletro.pps.mvi

import com.galletro.pps.DPOSFile

internal class SetAntennaIdAction(private val file: DPOSFile) : (String) -> Unit {
    override operator fun invoke(text: String) {
        file.antennaID.value = text
    }
}
