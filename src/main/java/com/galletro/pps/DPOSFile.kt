/*
 * Holds one selected file's Uri and name, plus Compose observable state for its base flag,
 * antenna, height settings and processing progress.
 */
package com.galletro.pps

import android.net.Uri
import androidx.compose.runtime.mutableStateOf

const val NO_VALUE = 0.0

/**
 * Equality, hashing and copy use only file and filename, so a copy gets fresh state holders at
 * their defaults.
 */
data class DPOSFile (
    var file: Uri,
    var filename: String
) {
    val isBase = mutableStateOf(false)
    val antennaID = mutableStateOf("")
    val heightType = mutableStateOf(HeightType.AUTO)
    val height = mutableStateOf(NO_VALUE)
    val isHeightTypeExpanded = mutableStateOf(false)
    val msIsBase = mutableStateOf(isBase)
    val processProgress = mutableStateOf(0.0f)
    val processStatus = mutableStateOf("")
    val guid = mutableStateOf("")
}
