/*
 * Grid item composable that renders the file at the given index of the shared state's m_files
 * through the activity's DPOSFileItem.
 */
package com.galletro.pps.mvi

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class FileGridItem(private val activity: MainMVIActivity, private val state: MainState) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyGridItemScope, index: Int) {
        activity.DPOSFileItem(state.m_files[index])
    }
}
