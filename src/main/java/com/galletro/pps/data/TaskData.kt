/*
 * Describes one processing task as serializable data: distance units, a name, report type, station
 * and ephemeris strings, two toggles, and its raw data files.
 */
package com.galletro.pps.data

import kotlinx.serialization.Serializable

/**
 * Keys use the exact capitalized property names; decoding fails without RawDataFile, while any
 * other missing field takes its default.
 */
@Serializable
data class TaskData(
    val DistanceUnitsInput: String = "Meters",
    val DistanceUnitsReportText: String = "Meters",
    val Name: String = "PJPP",
    val PreciseEphem: String = "",
    val RawDataFile: List<RawDataFileData>,
    val ReportType: String = "DPOSEx",
    val StationsExclude: String = "",
    val StationsHourlyPreFetch: String = "",
    val StationsUserPreferred: String = "",
    val TiltCompensation: Boolean = false,
    val UpScaling: Boolean = false
)
