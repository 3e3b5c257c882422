/*
 * Lambda object that returns the activity's ViewModelStore, so ViewModels are scoped to that
 * activity.
 */
package com.galletro.pps

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

public class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
       return activity.viewModelStore
    }
}
