/*
 * Reads a serialized StoryUser from the intent and shows its name and picture once. It then shows
 * one item at a time through show, which also moves position. The image's tap listener advances
 * position and finishes the activity after the last item.
 */
package com.melvibex.app.storyviewer

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.melvibex.app.R
import com.melvibex.app.view.activities.BaseActivity
import de.hdodenhof.circleimageview.CircleImageView
import story.StoryUser
import utils.loadImage

/** Shows the stories of the user in "EXTRA_STORY_USER", one at a time; a tap goes to the next, past the last one it closes. */
class StoryViewActivity : BaseActivity() {

    private lateinit var storyUser: StoryUser
    private var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.followerpluskf_activity_story_view)
        storyUser = intent.getSerializableExtra("EXTRA_STORY_USER") as StoryUser
        findViewById<TextView>(R.id.followerpluskf_storyViewUserName).text = storyUser.username
        findViewById<CircleImageView>(R.id.followerpluskf_storyViewUserImage).loadImage(storyUser.pictureUrl)
        findViewById<ImageView>(R.id.followerpluskf_storyViewImage).setOnClickListener {
            // With 3 items, a tap at position 0 shows item 1 and a tap at 1 shows item 2; a tap at
            // 2 finishes.
            if (position + 1 < storyUser.items.size) show(position + 1) else finish()
        }
        if (storyUser.items.isEmpty()) finish() else show(0)
    }

    private fun show(index: Int) {
        position = index
        // The counter is 1-based, so index 0 of 3 items reads 1/3.
        findViewById<TextView>(R.id.followerpluskf_storyViewPosition).text = "${index + 1}/${storyUser.items.size}"
        findViewById<ImageView>(R.id.followerpluskf_storyViewImage).loadImage(storyUser.items[index].url)
    }
}
