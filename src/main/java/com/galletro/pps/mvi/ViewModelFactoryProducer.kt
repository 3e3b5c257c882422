/*
 * Returns the activity's default ViewModelProvider.Factory on each call, reading it fresh rather
 * than caching it.
 */
package com.galletro.pps.mvi

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProducer(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override operator fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
