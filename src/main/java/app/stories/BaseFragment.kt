package app.stories

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.viewmodel.MainViewModel
import com.melvibex.app.view.activities.BaseActivity

/** The app's screens: the signed-in account's view model, the network state and a cached view. */
open class BaseFragment : Fragment() {

    val viewModel: MainViewModel by lazy { MainViewModel(BaseActivity.currentUser) }

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /** True when the device is online: the state when the screen first asks, then each change. */
    val networkState: LiveData<Boolean> by lazy {
        val manager = requireContext().getSystemService(ConnectivityManager::class.java)
        @Suppress("DEPRECATION")
        val state = MutableLiveData(manager.activeNetworkInfo?.isConnected == true)
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = state.postValue(true)
            override fun onLost(network: Network) = state.postValue(false)
        }.also { manager.registerNetworkCallback(NetworkRequest.Builder().build(), it) }
        state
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

    override fun onDestroy() {
        super.onDestroy()
        networkCallback?.let { requireContext().getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(it) }
    }
}
