package app.stories

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.viewmodel.MainViewModel
import com.melvibex.app.view.activities.BaseActivity

/** The app's screens: the signed-in account's view model, the network state and a cached view. */
open class BaseFragment : Fragment() {

    val viewModel: MainViewModel by lazy { MainViewModel(BaseActivity.currentUser) }

    /** True when the device is online, checked when the screen first asks. */
    val networkState: LiveData<Boolean> by lazy {
        val manager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        MutableLiveData(manager.activeNetworkInfo?.isConnected == true)
    }

    /** The first inflated view, which onCreateView returns again on later calls. */
    var cachedView: View? = null

    fun checkAndRun(block: () -> Unit) {
        block()
    }

    /** The view model is ready once the fragment has it, so the block runs at once. */
    fun runWhenReady(block: () -> Unit) {
        block()
    }

    open fun initialize() {
    }

    open fun clearViewCache() {
    }
}
