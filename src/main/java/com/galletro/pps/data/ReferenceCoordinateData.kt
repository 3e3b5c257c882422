package com.galletro.pps.data

import kotlinx.serialization.Serializable

/**
 * Fields missing from decoded input take NO_DATA, never zero or null.
 */
@Serializable
data class ReferenceCoordinateData(
    val CXX: Int = NO_DATA,
    val CXY: Int = NO_DATA,
    val CXZ: Int = NO_DATA,
    val CYY: Int = NO_DATA,
    val CYZ: Int = NO_DATA,
    val CZZ: Int = NO_DATA,
    val Epoch: Int = NO_DATA,
    val X: Int = NO_DATA,
    val Y: Int = NO_DATA,
    val Z: Int = NO_DATA
)
