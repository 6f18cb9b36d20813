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
 * Two-argument suspend lambda carrying a LiveData and a user list. Its only work is to publish
 * that list, and it never suspends.
 */
@DebugMetadata(sourceFile = "StatisticsRepository.kt", lineNumbers = [], methodName = "invokeSuspend", className = "com.melvibex.asdk.repositories.StatisticsRepository\$getMostLikeNotFollowUsers\$1\$1")
internal class MostLikeNotFollowUsersUpdater(
    val liveData: MutableLiveData<List<EngagedUserWithMetadataModel>>,
    val users: List<EngagedUserWithMetadataModel>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion),
    Function2<CoroutineScope?, Continuation<Unit>, Any?> {

    /**
     * Returns a copy on the new completion with the same captured LiveData and list, since each
     * start needs separate state. The scope argument is discarded.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return MostLikeNotFollowUsersUpdater(liveData, users, completion as Continuation<Any?>)
    }

    override operator fun invoke(p1: CoroutineScope?, p2: Continuation<Unit>): Any? {
        // Runs synchronously: the instance from create is resumed straight away with
        // success(Unit), and its Unit is returned.
        return (create(p1, p2) as MostLikeNotFollowUsersUpdater).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // LiveData.setValue accepts only main-thread calls, so run this under a main dispatcher.
        // Observers are told even if the list is unchanged.
        liveData.value = users
        return Unit
    }
}
