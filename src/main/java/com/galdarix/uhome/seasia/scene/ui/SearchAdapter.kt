/*
 * Shows search results as a RecyclerView list of names and reports taps to a registered listener.
 * The adapter works directly on the ArrayList passed in, so updateItems and clearItems change the
 * caller's list and then refresh every row, while updateItemByPlaceId and getItemByPlaceId find
 * entries by placeId. Each row tap first hides the soft keyboard through CommonUtil, then passes
 * that row's SearchResult to the listener, if one is set.
 */
package com.galdarix.uhome.seasia.scene.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdarix.uhome.seasia.scene.R
import com.galdarix.uhome.seasia.scene.data.domain.SearchResult
import com.galdarix.uhome.seasia.scene.util.CommonUtil

class SearchAdapter(private val context: Context, private val data: ArrayList<SearchResult>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called; until then a tap only hides the keyboard.
     */
    private var mOnItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.scene_search_item, parent, false)
        return SearchHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever builds a SearchHolder; the adapter
        // has a single view type.
        val holder = holder as SearchHolder
        val item = data[position]
        holder.name.text = item.name
        // The listener field is read when the tap happens, not at bind time, so a listener set
        // after binding still receives clicks.
        holder.view.setOnClickListener {
            CommonUtil.hideSoftInput(context, holder.view)
            mOnItemClickListener?.onItemClick(item)
        }
    }

    override fun getItemCount(): Int = data.size

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        mOnItemClickListener = onItemClickListener
    }

    /**
     * Only the first entry whose placeId matches is changed, in place; no notify call follows, and
     * bound rows show just the name.
     */
    fun updateItemByPlaceId(placeId: String, longitude: Double, latitude: Double) {
        for (item in data) {
            if (item.placeId == placeId) {
                item.longitude = longitude
                item.latitude = latitude
                break
            }
        }
    }

    /**
     * Returns the first entry with a matching placeId, or null when nothing matches or the list is
     * empty.
     */
    fun getItemByPlaceId(placeId: String): SearchResult? {
        var result: SearchResult? = null
        for (item in data) {
            if (item.placeId == placeId) {
                result = item
                break
            }
        }
        return result
    }

    /**
     * Replaces the contents of the shared backing list rather than its reference, then redraws all
     * rows.
     */
    fun updateItems(data: List<SearchResult>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun clearItems() {
        data.clear()
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(searchResult: SearchResult?)
    }

    inner class SearchHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var view: View = itemView.findViewById(R.id.view_search_item)
        var name: TextView = itemView.findViewById(R.id.txt_name)
    }
}
