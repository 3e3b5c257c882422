package com.galletro.pps.mvi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds the generated instances of the composable lambdas used in MainMVIActivity.
 */
@Suppress("ObjectPropertyName", "UNCHECKED_CAST")
object `ComposableSingletons$MainMVIActivityKt` {
    // Singleton lambda for an empty RowScope.() -> Unit button content
    internal val `lambda-1`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -462484495,
        false
    ) { _: RowScope, composer: Composer, changed: Int ->
        if (changed and 0x51 == 16 && composer.skipping) {
            // Skips to the group end when the change bits show nothing changed and the composer
            // allows skipping; the content emits nothing either way.
            composer.skipToGroupEnd()
        }
    } as Function3<RowScope, Composer, Int, Unit>
}
