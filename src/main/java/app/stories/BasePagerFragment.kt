package app.stories

import android.app.Dialog
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import app.viewmodel.MainViewModel

/** A page of stories hosted by a screen (a BaseFragment), whose viewModel it uses. */
abstract class BasePagerFragment : Fragment() {
    fun getViewModel(): MainViewModel = (parentFragment as BaseFragment).viewModel

    /** Downloads need no purchase or permission: they go to the app's own storage. */
    fun isDownloadAllowed() = true

    /** Shows a spinner that the user can't dismiss; the caller dismisses it. */
    fun showLoadingDialog(): Dialog = Dialog(requireContext()).apply {
        setContentView(ProgressBar(context))
        setCancelable(false)
        show()
    }

    open fun resumeStory() {}

    open fun pauseStory() {}

    abstract fun onStoryClosed()

    abstract fun isStoryShown(): Boolean
}
