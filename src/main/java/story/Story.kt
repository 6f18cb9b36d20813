package story

import java.io.Serializable

/** One story item: its image or video address and when it was taken (seconds). */
data class StoryItem(val url: String, val takenAt: Long) : Serializable

/** A user's stories as StoryViewActivity shows them (Intent extra "EXTRA_STORY_USER"). */
data class StoryUser(
    val username: String,
    val pictureUrl: String,
    val items: ArrayList<StoryItem>
) : Serializable
