/*
 * Serializable command record; every field but Tasks has a default, so Tasks is required.
 */
package com.galletro.pps.data

import kotlinx.serialization.Serializable

@Serializable
data class CommandData(
    val Agency: String = "",
    val Password: String = "",
    val SystemName: String = "CDDIS",
    val Tasks: List<TaskData>,
    val User: String = "",
) {

}
