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
 * Two-argument suspend lambda holding a LiveData and a finished user list. When run, it publishes
 * the list in a single step.
 */
@DebugMetadata(sourceFile = "StatisticsRepository.kt", lineNumbers = [], methodName = "invokeSuspend", className = "com.melvibex.asdk.repositories.StatisticsRepository\$getYourBesties\$1\$1")
internal class YourBestiesUpdater(
    val liveData: MutableLiveData<List<EngagedUserWithMetadataModel>>,
    val users: List<EngagedUserWithMetadataModel>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion),
    Function2<CoroutineScope?, Continuation<Unit>, Any?> {

    /**
     * Returns a new copy on the given completion with the captured LiveData and list, so starts
     * never share state. The scope argument is discarded.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return YourBestiesUpdater(liveData, users, completion as Continuation<Any?>)
    }

    override operator fun invoke(p1: CoroutineScope?, p2: Continuation<Unit>): Any? {
        // The copy from create is resumed with success(Unit) during this call, so the body runs on
        // the caller's thread.
        return (create(p1, p2) as YourBestiesUpdater).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // setValue throws unless on the main thread, so dispatch there first. Observers are
        // notified on every run, even with the same or an empty list.
        liveData.value = users
        return Unit
    }
}
