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
 * Two-argument suspend lambda carrying a LiveData and a list of deleted-user models. Running it
 * publishes the list and finishes without suspending.
 */
@DebugMetadata(sourceFile = "StatisticsRepository.kt", lineNumbers = [], methodName = "invokeSuspend", className = "com.melvibex.asdk.repositories.StatisticsRepository\$getUsersDeleteComment\$1\$1")
internal class UsersDeleteCommentUpdater(
    val liveData: MutableLiveData<List<MediaDeletedUserModel>>,
    val users: List<MediaDeletedUserModel>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion),
    Function2<CoroutineScope?, Continuation<Unit>, Any?> {

    /**
     * Builds a fresh instance on the new completion with the same LiveData and list, so starts
     * never share state. The scope argument is dropped.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return UsersDeleteCommentUpdater(liveData, users, completion as Continuation<Any?>)
    }

    override operator fun invoke(p1: CoroutineScope?, p2: Continuation<Unit>): Any? {
        // The body executes inside this call: create gives the copy, which is resumed with
        // success(Unit).
        return (create(p1, p2) as UsersDeleteCommentUpdater).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Main thread only, as setValue throws elsewhere. Observers fire on each run, even for an
        // empty or unchanged list.
        liveData.value = users
        return Unit
    }
}
