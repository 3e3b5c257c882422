package com.galletro.pps.data

import kotlinx.serialization.Serializable

/**
 * Missing keys decode to these defaults; property names are the serialized keys.
 */
@Serializable
data class AntennaData(
    val SerialNumber: String = "",
    val Height: Int = -9999,
    val HeightType: String = "",
    val Typ: String = "",
    val NO: Int = -9999,
    val VO: Int = -9999,
    val EO: Int = -9999,
)
