/*
 * Reads the FeedNodeModel extra and fills three views from it. A missing or wrongly typed extra
 * finishes the activity before any view is filled.
 */
package com.melvibex.app.view.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.melvibex.app.R
import com.melvibex.asdk.models.FeedNodeModel
import utils.loadImage

/** Shows one post or story item (the FeedNodeModel extra "postData"): its picture, kind and owner. */
class PostViewActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.followerpluskf_activity_post_view)
        @Suppress("DEPRECATION")
        val node = intent.getSerializableExtra("postData") as? FeedNodeModel ?: return finish()
        // A video shows its thumbnail. Any other node, including one whose isVideo is null, shows
        // its source URL, and the type label below uses the same test.
        findViewById<ImageView>(R.id.followerpluskf_postImage).loadImage(if (node.isVideo == true) node.thumbnailUrl else node.sourceUrl)
        findViewById<TextView>(R.id.followerpluskf_postType).setText(
            if (node.isVideo == true) R.string.followerpluskf_post_video else R.string.followerpluskf_post_image
        )
        findViewById<TextView>(R.id.followerpluskf_postOwner).text = node.userName
    }
}
