package utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL
import kotlin.math.roundToInt

fun dpToPx(dp: Float, context: Context): Int =
    (dp * context.resources.displayMetrics.density).roundToInt()

fun ImageView.loadImage(url: String?) = loadResizedImage(url, 0)

/** Loads the picture off the main thread and shows it, scaled to size x size when size > 0. Failures leave the view as it is. */
fun ImageView.loadResizedImage(url: String?, size: Int) {
    if (url.isNullOrEmpty()) return
    GlobalScope.launch(Dispatchers.IO) {
        val bitmap = try {
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        } ?: return@launch
        val shown = if (size > 0) Bitmap.createScaledBitmap(bitmap, size, size, true) else bitmap
        withContext(Dispatchers.Main) { setImageBitmap(shown) }
    }
}
