/*
 * Composable label that shows a localized name for the file's current heightType value.
 */
package com.galletro.pps.mvi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import com.galletro.pps.DPOSFile
import com.galletro.pps.HeightType
import com.galletro.pps.R

internal class HeightTypeLabel(private val file: DPOSFile, private val activity: MainMVIActivity) : @Composable (RowScope) -> Unit {
    @Composable
    override operator fun invoke(scope: RowScope) {
        val heightType = file.heightType.value
        // VERTICAL and SLANT get their own strings, and any other value, AUTO included, falls back
        // to the auto label.
        val text: String = when (heightType) {
            HeightType.VERTICAL -> activity.getString(R.string.height_type_vertical)
            HeightType.SLANT -> activity.getString(R.string.height_type_slant)
            else -> activity.getString(R.string.height_type_auto)
        }
        Text(text)
    }
}
