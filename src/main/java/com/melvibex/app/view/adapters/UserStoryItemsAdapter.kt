/*
 * Keeps a playing flag that resume and pause flip, and each of them rebinds every row so the image
 * alpha follows the flag. A null item list acts as an empty one.
 */
package com.melvibex.app.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.melvibex.app.R
import com.melvibex.asdk.models.MediaItemModel
import utils.loadImage

/** A user's story items as images; a tap passes the item. While paused the items are dimmed. */
class UserStoryItemsAdapter(items: List<MediaItemModel>?, private val onClick: (MediaItemModel?) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val storyItems: List<MediaItemModel> = items ?: emptyList()
    /**
     * Starts false, so the items show dimmed until resume is first called.
     */
    private var playing = false

    fun resume() {
        playing = true
        notifyDataSetChanged()
    }

    fun pause() {
        playing = false
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.followerpluskf_item_story, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = storyItems[position]
        // The inflated layout's root must be an ImageView, or this cast throws.
        val image = holder.itemView as ImageView
        // Shows the first candidate of image_versions2; a missing link in that chain passes null
        // to loadImage.
        image.loadImage(item.image_versions2?.candidates?.firstOrNull()?.url)
        image.alpha = if (playing) 1f else 0.5f
        image.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = storyItems.size
}
