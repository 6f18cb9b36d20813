// SuspendLambda and DebugMetadata are internal to the standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.models.queryhashmodels.FollowersResponseModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.DebugMetadata
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

/**
 * Suspend lambda of arity two that publishes the body of a response held in a shared Ref box,
 * rather than a value fixed at construction.
 */
@DebugMetadata(sourceFile = "StatisticsRepository.kt", lineNumbers = [], methodName = "invokeSuspend", className = "com.melvibex.asdk.repositories.StatisticsRepository\$getUserFollowersQueryHash\$1\$3")
internal class UserFollowersQueryHashUpdater(
    val liveData: MutableLiveData<FollowersResponseModel>,
    val responseRef: Ref.ObjectRef<Response<FollowersResponseModel>>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion),
    Function2<CoroutineScope?, Continuation<Unit>, Any?> {

    /**
     * The new instance shares the same Ref, so a response stored after construction is still seen.
     * The scope value is unused.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return UserFollowersQueryHashUpdater(liveData, responseRef, completion as Continuation<Any?>)
    }

    override operator fun invoke(p1: CoroutineScope?, p2: Continuation<Unit>): Any? {
        // Runs synchronously: the copy is resumed at once with a successful Unit.
        return (create(p1, p2) as UserFollowersQueryHashUpdater).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The box is read when the body runs, so it gives the last response stored. body() is null
        // for a non-2xx response, and observers then get null. setValue requires the main thread.
        liveData.value = responseRef.element.body()
        return Unit
    }
}
