/*
 * Declares the intents the MVI layer accepts; its only case carries one DPOSFile to add.
 */
package com.galletro.pps.mvi

import com.galletro.pps.DPOSFile

/**
 * Sealed, so a when over MainIntent can be exhaustive without an else branch.
 */
sealed class MainIntent {
    data class AddDPOSFileIntent(
        val dposFile: DPOSFile
    ) : MainIntent()
}
