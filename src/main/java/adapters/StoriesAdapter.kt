/*
 * Binds each UserShort of the given list to one story-tray row. The row shows the username and
 * profile picture, and its tap listener passes that user to onClick. The row count is the list's
 * size each time it is asked.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvibex.app.R
import com.melvibex.asdk.models.UserShort
import de.hdodenhof.circleimageview.CircleImageView
import utils.loadImage

/** The home story tray: one picture and name per user; a tap hands the user to onClick. */
class StoriesAdapter(
    private val list: ArrayList<UserShort>,
    private val onClick: (UserShort?) -> Unit
) : RecyclerView.Adapter<StoriesAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: CircleImageView = view.findViewById(R.id.followerpluskf_storyUserImage)
        val name: TextView = view.findViewById(R.id.followerpluskf_storyUserName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(R.layout.followerpluskf_item_story_user, parent, false)
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = list[position]
        holder.name.text = user.username
        holder.image.loadImage(user.profile_pic_url)
        // The listener is set again on every bind, so a recycled row hands on the user at its
        // current position.
        holder.itemView.setOnClickListener { onClick(user) }
    }

    override fun getItemCount() = list.size
}
