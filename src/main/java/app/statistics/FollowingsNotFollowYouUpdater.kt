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
 * Suspend lambda of arity two that carries a LiveData and a ready user list. Its body publishes
 * the list in a single step with no suspension point.
 */
@DebugMetadata(sourceFile = "StatisticsRepository.kt", lineNumbers = [], methodName = "invokeSuspend", className = "com.melvibex.asdk.repositories.StatisticsRepository\$getFollowingsNotFollowYou\$1\$1")
internal class FollowingsNotFollowYouUpdater(
    val liveData: MutableLiveData<List<EngagedUserWithMetadataModel>>,
    val users: List<EngagedUserWithMetadataModel>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion),
    Function2<CoroutineScope?, Continuation<Unit>, Any?> {

    /**
     * Each start needs its own instance, so this copies the captured LiveData and list onto the
     * new completion. The scope argument is ignored.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return FollowingsNotFollowYouUpdater(liveData, users, completion as Continuation<Any?>)
    }

    override operator fun invoke(p1: CoroutineScope?, p2: Continuation<Unit>): Any? {
        // Starts and finishes synchronously: create makes the copy, and invokeSuspend runs it with
        // a Unit result.
        return (create(p1, p2) as FollowingsNotFollowYouUpdater).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Must be on the main thread, since LiveData.setValue rejects other threads. An empty list
        // still reaches observers as a new value.
        liveData.value = users
        return Unit
    }
}
