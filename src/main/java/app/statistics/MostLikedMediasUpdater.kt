// SuspendLambda and DebugMetadata are internal to the standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.database.models.MediaModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.DebugMetadata
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * Two-argument suspend lambda holding a LiveData and a list of media. When started, it publishes
 * the media list without suspending.
 */
@DebugMetadata(sourceFile = "StatisticsRepository.kt", lineNumbers = [], methodName = "invokeSuspend", className = "com.melvibex.asdk.repositories.StatisticsRepository\$getMostLikedMedias\$1\$1")
internal class MostLikedMediasUpdater(
    val liveData: MutableLiveData<List<MediaModel>>,
    val medias: List<MediaModel>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion),
    Function2<CoroutineScope?, Continuation<Unit>, Any?> {

    /**
     * Each start gets a new instance on the supplied completion, carrying over the LiveData and
     * media list. The scope argument is ignored.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return MostLikedMediasUpdater(liveData, medias, completion as Continuation<Any?>)
    }

    override operator fun invoke(p1: CoroutineScope?, p2: Continuation<Unit>): Any? {
        // Completes within this call: create makes the copy, and invokeSuspend runs it with
        // success(Unit).
        return (create(p1, p2) as MostLikedMediasUpdater).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Must run on the main thread, since setValue rejects other threads. Observers are
        // notified on every run, even with the same list.
        liveData.value = medias
        return Unit
    }
}
