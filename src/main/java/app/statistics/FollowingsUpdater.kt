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
 * Two-argument suspend lambda that, when started, hands its captured user list to the LiveData and
 * returns Unit without suspending.
 */
@DebugMetadata(sourceFile = "StatisticsRepository.kt", lineNumbers = [], methodName = "invokeSuspend", className = "com.melvibex.asdk.repositories.StatisticsRepository\$getFollowings\$1\$1")
internal class FollowingsUpdater(
    val liveData: MutableLiveData<List<EngagedUserWithMetadataModel>>,
    val users: List<EngagedUserWithMetadataModel>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion),
    Function2<CoroutineScope?, Continuation<Unit>, Any?> {

    /**
     * Makes a fresh instance on the supplied completion, reusing the same LiveData and list. The
     * scope value passed in plays no part.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return FollowingsUpdater(liveData, users, completion as Continuation<Any?>)
    }

    override operator fun invoke(p1: CoroutineScope?, p2: Continuation<Unit>): Any? {
        // The body runs inside this call, on the caller's thread. The copy from create is resumed
        // directly with success(Unit).
        return (create(p1, p2) as FollowingsUpdater).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // setValue only works on the main thread, so the caller must dispatch there. Observers
        // fire on every run, even for an unchanged list.
        liveData.value = users
        return Unit
    }
}
