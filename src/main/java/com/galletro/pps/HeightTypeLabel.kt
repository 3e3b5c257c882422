/*
 * Composable row content that labels a file's current height type with a localized string.
 */
package com.galletro.pps

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

class HeightTypeLabel(private val file: DPOSFile, private val activity: MainActivity) :
    @Composable ((RowScope) -> Unit) {
    @Composable
    override fun invoke(scope: RowScope) {
        // This when is used as an expression, so it must cover every HeightType case; a new case
        // will not compile until it gets a string here.
        val heightTypeStr = when (file.heightType.value) {
            HeightType.AUTO -> activity.getString(R.string.height_type_auto)
            HeightType.VERTICAL -> activity.getString(R.string.height_type_vertical)
            HeightType.SLANT -> activity.getString(R.string.height_type_slant)
        }
        androidx.compose.material.Text(heightTypeStr)
    }
}
