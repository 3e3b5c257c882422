/*
 * Wraps a single command, serialized as an object under the Command key.
 */
package com.galletro.pps.data

import kotlinx.serialization.Serializable

@Serializable
data class DposData(val Command: CommandData)
