/*
 * Binds each EngagedUserWithMetadataModel to a row. Picture and names come from its metadata part,
 * and the like and comment counts from its engaged part. The click listener hands the metadata
 * part to onClick. Views are looked up on every bind rather than held by Holder.
 */
package com.melvibex.app.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvibex.app.R
import com.melvibex.asdk.database.models.EngagedUserWithMetadataModel
import com.melvibex.asdk.database.models.InstaUserMetadataModel
import utils.loadImage

/**
 * The user rows of the list screen, the list dialog and search: picture, names and, with showCounts,
 * the user's likes and comments. A tap passes the user's metadata.
 */
class UserListAdapter(
    private val users: List<EngagedUserWithMetadataModel>,
    private val showCounts: Boolean,
    private val onClick: (InstaUserMetadataModel) -> Unit
) : RecyclerView.Adapter<UserListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.followerpluskf_item_user, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val view = holder.itemView
        val user = users[position].userMetadataModel
        val engaged = users[position].engagedUserModel
        view.findViewById<ImageView>(R.id.followerpluskf_userPhoto).loadImage(user.profilePictureUrl)
        view.findViewById<TextView>(R.id.followerpluskf_userName).text = user.userName
        view.findViewById<TextView>(R.id.followerpluskf_userFullName).text = user.fullName
        val counts = view.findViewById<TextView>(R.id.followerpluskf_userCounts)
        /**
         * GONE collapses the space of the counts, yet their text is still filled below.
         */
        counts.visibility = if (showCounts) View.VISIBLE else View.GONE
        /**
         * With likeCount 3 and commentCount 1, the string resource's format receives 3 and then 1
         * as its two arguments.
         */
        counts.text = view.context.getString(R.string.followerpluskf_user_counts, engaged.likeCount, engaged.commentCount)
        /**
         * The listener is reset on each bind, so a recycled row reports its current user.
         */
        view.setOnClickListener { onClick(user) }
    }

    override fun getItemCount() = users.size
}
