package com.galletro.pps

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

class FileGridItem(val activity: MainActivity) :
    @Composable ((LazyGridItemScope, Int) -> Unit){
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // index points into m_files, so the grid's item count must match the list size.
        activity.DPOSFileItem(file = activity.viewModel.m_files[index])
    }
}
