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
 * Suspend lambda of arity two carrying a LiveData and a user list. Running it publishes the list
 * and returns Unit without suspending.
 */
@DebugMetadata(sourceFile = "StatisticsRepository.kt", lineNumbers = [], methodName = "invokeSuspend", className = "com.melvibex.asdk.repositories.StatisticsRepository\$getYouMostLikedUsers\$1\$1")
internal class YouMostLikedUsersUpdater(
    val liveData: MutableLiveData<List<EngagedUserWithMetadataModel>>,
    val users: List<EngagedUserWithMetadataModel>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion),
    Function2<CoroutineScope?, Continuation<Unit>, Any?> {

    /**
     * Each start gets a separate instance with the same LiveData and list, bound to the new
     * completion. The scope value is not read.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return YouMostLikedUsersUpdater(liveData, users, completion as Continuation<Any?>)
    }

    override operator fun invoke(p1: CoroutineScope?, p2: Continuation<Unit>): Any? {
        // Completes inside this call: create makes the copy, and invokeSuspend runs it with a
        // successful Unit.
        return (create(p1, p2) as YouMostLikedUsersUpdater).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // LiveData.setValue only accepts main-thread calls, so run this under a main dispatcher.
        // Observers fire even when the list is unchanged.
        liveData.value = users
        return Unit
    }
}
