/*
 * Shows one user's stories as a list inside a pager page, either reusing an adapter already held
 * by the fragment or loading the stories through the view model's LiveData. Tapping a story turns
 * it into a FeedNodeModel and opens PostViewActivity through BaseActivity.openPost. Tapping the
 * download layout converts every listed story the same way and passes each source URL to
 * BaseActivity.loadUrl. resumeStory and pauseStory switch the adapter, the download layout and the
 * storyShown flag together. userMetadata must be set, normally by newInstance, before the view is
 * created, because loading and every converted node read it.
 */
package app.stories

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.melvibex.app.R
import com.melvibex.app.view.activities.BaseActivity
import com.melvibex.app.view.activities.PostViewActivity
import com.melvibex.app.view.adapters.UserStoryItemsAdapter
import com.melvibex.app.view.fragments.UserProfileFragment
import com.melvibex.asdk.database.models.InstaUserMetadataModel
import com.melvibex.asdk.models.FeedNodeModel
import com.melvibex.asdk.models.UserStoryResponseModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import core.ViewIds

class PagerStoryFragment : BasePagerFragment() {

    /**
     * Supplies the user id for loading, and the name, picture and full name copied into each
     * FeedNodeModel.
     */
    var userMetadata: InstaUserMetadataModel? = null

    /**
     * Kept on the fragment so that a recreated view reuses the loaded items instead of fetching
     * them again.
     */
    var adapter: UserStoryItemsAdapter? = null

    /**
     * True from resumeStory until the next pauseStory; isStoryShown returns it.
     */
    private var storyShown = false

    companion object {
        /**
         * Stores the metadata in a plain property, not in the arguments Bundle.
         */
        fun newInstance(userMetadata: InstaUserMetadataModel): PagerStoryFragment {
            val fragment = PagerStoryFragment()
            fragment.userMetadata = userMetadata
            return fragment
        }
    }

    /**
     * Observes with the fragment as lifecycle owner, so each emission rebuilds the adapter.
     */
    private fun loadStories() {
        getViewModel()
            .getUserStories(userMetadata?.userId)
            .observe(this) {
                onStoriesLoaded(it)
            }
    }

    /**
     * The progress bar is hidden for every response, null included; a null response or an empty
     * item list shows the empty layout instead of a list.
     */
    private fun onStoriesLoaded(response: UserStoryResponseModel?) {
        view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
        if (!response?.items.isNullOrEmpty()) {
            adapter =
                UserStoryItemsAdapter(
                    response!!.items,
                ) { item ->
                    val feedNode = FeedNodeModel()
                    // A media_type of 1 is treated as an image and uses the first image candidate;
                    // any other value uses the last video version. The thumbnail is always the
                    // last image candidate.
                    val isImage = item?.media_type == 1
                    feedNode.sourceUrl = if (isImage)
                        item?.image_versions2?.candidates?.firstOrNull()?.url
                    else
                        item?.video_versions?.lastOrNull()?.url
                    feedNode.__typename = if (isImage) "GraphImage" else "GraphVideo"
                    // A null pk becomes the string "null" through Kotlin's nullable toString.
                    feedNode.id = item?.pk.toString()
                    feedNode.isVideo = !isImage
                    feedNode.thumbnailUrl = item?.image_versions2?.candidates?.lastOrNull()?.url
                    feedNode.userId = item?.user?.pk
                    feedNode.userName = userMetadata?.userName
                    feedNode.userProfilePicture = userMetadata?.profilePictureUrl
                    feedNode.fullName = userMetadata?.fullName
                    // The click can arrive after the fragment is detached, when requireActivity
                    // would throw.
                    if(isAdded && activity != null) {
                         (requireActivity() as BaseActivity).openPost {
                             startActivity(Intent(context, PostViewActivity::class.java).apply {
                                 putExtra("postData", feedNode)
                             })
                         }
                    }
                }
            // With no view, the adapter is still stored, so the next onCreateView attaches it.
            view?.findViewById<RecyclerView>(ViewIds.storyItemsList)?.adapter = adapter
        } else {
            view?.findViewById<RelativeLayout>(ViewIds.emptyLayout)?.visibility = View.VISIBLE
        }
    }

    private fun onLayoutClicked(root: View, layout: View) {
        if (isDownloadAllowed()) {
            // The dialog is dismissed only after a loadUrl call has been issued for every item.
            val loader = showLoadingDialog()
            GlobalScope.launch {
                val items = root.findViewById<RecyclerView>(ViewIds.storyItemsList)?.adapter as? UserStoryItemsAdapter
                val urlsList = mutableListOf<FeedNodeModel>()
                // Without a story adapter the list is empty, so nothing is loaded, yet the loader
                // is still dismissed.
                for (item in items?.storyItems.orEmpty()) {
                    val feedNode = FeedNodeModel()
                    val isImage = item.media_type == 1
                    feedNode.sourceUrl = if (isImage)
                        item.image_versions2?.candidates?.firstOrNull()?.url
                    else
                        item.video_versions?.lastOrNull()?.url
                    feedNode.__typename = if (isImage) "GraphImage" else "GraphVideo"
                    feedNode.id = item.pk.toString()
                    feedNode.isVideo = !isImage
                    feedNode.thumbnailUrl = item.image_versions2?.candidates?.lastOrNull()?.url
                    feedNode.userId = item.user?.pk
                    feedNode.userName = userMetadata?.userName
                    feedNode.userProfilePicture = userMetadata?.profilePictureUrl
                    feedNode.fullName = userMetadata?.fullName
                    urlsList.add(feedNode)
                }
                for (i in urlsList.indices) {
                    (activity as BaseActivity).loadUrl(urlsList[i].sourceUrl) {
                        // When loadUrl reports false for a URL, the node is opened through
                        // openFeedNode instead.
                        if (!it) {
                            (activity as BaseActivity).openFeedNode(
                                urlsList[i]
                            )
                        }
                    }
                }
                // pauseStory changes views, so it runs on the main thread together with the
                // dismiss.
                withContext(Dispatchers.Main) {
                    pauseStory()
                    loader.dismiss()
                }
            }
        }
    }

    override fun resumeStory() {
        super.resumeStory()
        (view?.findViewById<RecyclerView>(ViewIds.storyItemsList)?.adapter as? UserStoryItemsAdapter)?.resume()
        view?.findViewById<LinearLayout>(ViewIds.downloadLayout)?.visibility = View.VISIBLE
        storyShown = true
    }

    override fun pauseStory() {
        super.pauseStory()
        (view?.findViewById<RecyclerView>(ViewIds.storyItemsList)?.adapter as? UserStoryItemsAdapter)?.pause()
        view?.findViewById<LinearLayout>(ViewIds.downloadLayout)?.visibility = View.GONE
        (parentFragment as? UserProfileFragment)?.onStoryPaused()
        storyShown = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.followerpluskf_fragment_pager_post,
            container,
            false
        )
        // Reuse path: skips the loading spinner and shows the empty layout when the kept adapter
        // has no items.
        adapter?.let {
            view.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
            view.findViewById<RecyclerView>(ViewIds.storyItemsList)?.adapter = it
            if (it.itemCount == 0) {
                view.findViewById<RelativeLayout>(ViewIds.emptyLayout)?.visibility = View.VISIBLE
            }
        } ?: loadStories()

        // The listener passes the root view so the handler can find the list within it.
        view.findViewById<LinearLayout>(ViewIds.downloadLayout).setOnClickListener {
            onLayoutClicked(view, it)
        }
        return view
    }

    override fun onStoryClosed() {
    }

    override fun isStoryShown(): Boolean {
        return storyShown
    }

}
