/*
 * Describes one raw data file record for kotlinx.serialization, nesting antenna and reference
 * coordinate data.
 */
package com.galletro.pps.data

import kotlinx.serialization.Serializable

/**
 * FileName and GUID have no defaults, so decoding fails when the input omits either of them.
 */
@Serializable
data class RawDataFileData(
    val Antenna: AntennaData = AntennaData(),
    val Collect: String = "Common",
    val FileName: String,
    val GUID: String,
    val ProcessMode: String = "",
    val ReferenceCoordinate: ReferenceCoordinateData = ReferenceCoordinateData()
)
