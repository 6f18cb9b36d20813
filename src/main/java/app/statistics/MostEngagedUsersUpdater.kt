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
 * Suspend lambda of arity two holding a LiveData and a computed user list. Running it sets the
 * list as the value and ends without a suspension point.
 */
@DebugMetadata(sourceFile = "StatisticsRepository.kt", lineNumbers = [], methodName = "invokeSuspend", className = "com.melvibex.asdk.repositories.StatisticsRepository\$getMostEngagedUsers\$1\$1")
internal class MostEngagedUsersUpdater(
    val liveData: MutableLiveData<List<EngagedUserWithMetadataModel>>,
    val users: List<EngagedUserWithMetadataModel>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion),
    Function2<CoroutineScope?, Continuation<Unit>, Any?> {

    /**
     * A new instance is built per start so continuation state is never shared. It takes the same
     * LiveData and list, and ignores the scope value.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return MostEngagedUsersUpdater(liveData, users, completion as Continuation<Any?>)
    }

    override operator fun invoke(p1: CoroutineScope?, p2: Continuation<Unit>): Any? {
        // Executes the whole body during this call: create produces the copy, which is resumed
        // with a successful Unit.
        return (create(p1, p2) as MostEngagedUsersUpdater).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Needs the main thread, as setValue throws elsewhere. Every run notifies observers,
        // including with an empty or repeated list.
        liveData.value = users
        return Unit
    }
}
