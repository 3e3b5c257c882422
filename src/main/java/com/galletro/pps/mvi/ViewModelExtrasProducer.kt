/*
 * Supplies CreationExtras for view model creation: the optional producer's result when the
 * producer and its result are both non-null, otherwise the activity's default extras.
 */
package com.galletro.pps.mvi

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasProducer(private val extrasProducer: (() -> CreationExtras?)?, private val activity: ComponentActivity) : () -> CreationExtras {
    override operator fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
