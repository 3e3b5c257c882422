/*
 * Supplies CreationExtras for building a ViewModel, preferring a producer passed in by the caller
 * over the activity's defaults.
 */
package com.galletro.pps

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

public class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
): () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // A null producer means the activity's default extras are used.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
