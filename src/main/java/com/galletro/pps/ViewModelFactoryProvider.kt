/*
 * Lambda object that returns the activity's default ViewModelProvider.Factory, reading it again on
 * each invocation.
 */
package com.galletro.pps

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

public class ViewModelFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
