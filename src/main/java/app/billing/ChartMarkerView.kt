package app.billing

import android.content.Context
import android.widget.TextView
import com.melvibex.app.R
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

class ChartMarkerView(context: Context, layoutResource: Int) : MarkerView(context, layoutResource) {

    private val contentView: TextView? = findViewById<TextView>(R.id.followerpluskf_tvContent)

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    override fun refreshContent(e: Entry?, highlight: Highlight?) {

        contentView?.text = "${e?.y}"

        // this will perform necessary layouting
        super.refreshContent(e, highlight)
    }

    private var offset: MPPointF? = null

    override fun getOffset(): MPPointF {

        if (offset == null) {
            // center the marker horizontally and place it above the entry
            offset = MPPointF(-(width / 2).toFloat(), -height.toFloat())
        }

        return offset!!
    }
}
