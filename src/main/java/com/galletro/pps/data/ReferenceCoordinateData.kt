package com.galletro.pps.data

import kotlinx.serialization.Serializable

/**
 * Fields missing from decoded input take -9999, never zero or null.
 */
@Serializable
data class ReferenceCoordinateData(
    val CXX: Int = -9999,
    val CXY: Int = -9999,
    val CXZ: Int = -9999,
    val CYY: Int = -9999,
    val CYZ: Int = -9999,
    val CZZ: Int = -9999,
    val Epoch: Int = -9999,
    val X: Int = -9999,
    val Y: Int = -9999,
    val Z: Int = -9999
)
