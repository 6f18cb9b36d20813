/*
 * Sets one stored user record on the LiveData when invoked; a null model is published as null,
 * clearing the value.
 */
package app.statistics

import androidx.lifecycle.MutableLiveData
import com.melvibex.asdk.database.models.EngagedUserWithMetadataModel

internal class UserDetailsPostResult(
    private val liveData: MutableLiveData<EngagedUserWithMetadataModel>,
    private val model: EngagedUserWithMetadataModel?,
) {
    operator fun invoke() {
       liveData.value = model
    }
}
