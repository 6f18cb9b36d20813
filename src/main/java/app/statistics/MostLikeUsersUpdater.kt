// SuspendLambda and DebugMetadata are internal to the standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.database.models.EngagedUserWithMetadataModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.DebugMetadata
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend lambda of arity two that publishes a captured user list into a LiveData when run,
 * completing in one step.
 */
@DebugMetadata(sourceFile = "StatisticsRepository.kt", lineNumbers = [], methodName = "invokeSuspend", className = "com.melvibex.asdk.repositories.StatisticsRepository\$getMostLikeUsers\$1\$1")
internal class MostLikeUsersUpdater(
    val liveData: MutableLiveData<List<EngagedUserWithMetadataModel>>,
    val users: List<EngagedUserWithMetadataModel>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion),
    Function2<CoroutineScope?, Continuation<Unit>, Any?> {

    /**
     * Creates a separate instance for each start, keeping the LiveData and list and binding the
     * given completion. The scope value is not read.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return MostLikeUsersUpdater(liveData, users, completion as Continuation<Any?>)
    }

    override operator fun invoke(p1: CoroutineScope?, p2: Continuation<Unit>): Any? {
        // The copy from create is resumed with a successful Unit right here, so the body runs on
        // the caller's thread.
        return (create(p1, p2) as MostLikeUsersUpdater).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // setValue throws unless on the main thread, so dispatch there first. An equal or empty
        // list still triggers observers.
        liveData.value = users
        return Unit
    }
}
