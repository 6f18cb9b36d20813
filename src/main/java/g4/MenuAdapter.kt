/*
 * Flattens the menu sections into one row list, with each title followed by its entries. Each row
 * gets one of two view types: 1 for a MenuItemModel entry and 0 for anything else, which is shown
 * as a title. onCreateViewHolder picks the layout from that type, and onBindViewHolder fills the
 * root TextView. Only entries get a click listener, which passes the entry's mode to onClick.
 */
package g4

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import b4.EngagementMode
import com.melvibex.app.R
import com.melvibex.app.models.MenuItemModel
import com.melvibex.app.models.MenuParentItemModel

/** The engagement menu: each section's title row, then its entries; a tap on an entry passes its mode. */
class MenuAdapter(parents: ArrayList<MenuParentItemModel>, private val onClick: (EngagementMode) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** Titles (String) and entries (MenuItemModel) in display order. */
    private val rows: List<Any?> = parents.flatMap { listOf(it.getTitle()) + it.getMenus() }

    override fun getItemViewType(position: Int) = if (rows[position] is MenuItemModel) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 1) R.layout.followerpluskf_item_menu else R.layout.followerpluskf_item_menu_title
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        val text = holder.itemView as TextView
        if (row is MenuItemModel) {
            text.text = row.title
            text.setOnClickListener { onClick(row.mode) }
        } else {
            // Any row that is not a MenuItemModel must be a String or null; a null title shows as
            // empty text.
            text.text = row as String?
        }
    }

    override fun getItemCount() = rows.size
}
