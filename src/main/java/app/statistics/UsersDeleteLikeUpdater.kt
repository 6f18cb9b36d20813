// SuspendLambda and DebugMetadata are internal to the standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.database.models.MediaDeletedUserModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.DebugMetadata
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend lambda of arity two holding a LiveData and a list of deleted-user models. It sets the
 * list as the value in one step.
 */
@DebugMetadata(sourceFile = "StatisticsRepository.kt", lineNumbers = [], methodName = "invokeSuspend", className = "com.melvibex.asdk.repositories.StatisticsRepository\$getUsersDeleteLike\$1\$1")
internal class UsersDeleteLikeUpdater(
    val liveData: MutableLiveData<List<MediaDeletedUserModel>>,
    val users: List<MediaDeletedUserModel>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion),
    Function2<CoroutineScope?, Continuation<Unit>, Any?> {

    /**
     * Returns a per-start copy bound to the given completion, keeping the captured LiveData and
     * list. The scope value plays no part.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return UsersDeleteLikeUpdater(liveData, users, completion as Continuation<Any?>)
    }

    override operator fun invoke(p1: CoroutineScope?, p2: Continuation<Unit>): Any? {
        // Synchronous start: the copy from create is resumed with a successful Unit, and the
        // body's Unit is returned.
        return (create(p1, p2) as UsersDeleteLikeUpdater).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // setValue must be called on the main thread, so the caller must dispatch there. Observers
        // are notified even if the list is equal to the previous one.
        liveData.value = users
        return Unit
    }
}
