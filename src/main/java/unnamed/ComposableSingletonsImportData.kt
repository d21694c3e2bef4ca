package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Cached composable lambda instances used by the import data screen.
object `ComposableSingletons$ImportDataKt` {
    /**
     * The cast picks the arity callers invoke: scope, Boolean target state, then the Composer and
     * changed-flags Int.
     */
    internal var `lambda$-1344667568`: Function4<AnimatedContentScope, Boolean, Composer, Int, Unit> =
        composableLambdaInstance(-1344667568, false, ImportDataLambda1344667568) as Function4<AnimatedContentScope, Boolean, Composer, Int, Unit>
        private set

    /**
     * false leaves the instance untracked, so this one object is reused across recompositions.
     */
    internal var `lambda$-1416099607`: Function3<PaddingValues, Composer, Int, Unit> =
        composableLambdaInstance(-1416099607, false, ImportDataLambda1416099607) as Function3<PaddingValues, Composer, Int, Unit>
        private set

    internal var `lambda$212120699`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(212120699, false, ImportDataLambda212120699) as Function2<Composer, Int, Unit>
        private set
}
