/*
 * Wraps the given content in MaterialTheme with its default values.
 */
package com.galletro.pps.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun PostProcessingServiceTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
