/*
 * Serializable record of antenna fields for kotlinx.serialization encoding and decoding.
 */
package com.galletro.pps.data

import kotlinx.serialization.Serializable

/**
 * Defaults make every property optional when decoding input that omits it.
 */
@Serializable
data class AntennaData(
    val SerialNumber: String = "",
    val Height: Int = NO_DATA,
    val HeightType: String = "",
    val Typ: String = "",
    val NO: Int = NO_DATA,
    val VO: Int = NO_DATA,
    val EO: Int = NO_DATA,
)
