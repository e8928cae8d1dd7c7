/*
 * Shows AppTypeGroupInfo groups as tabs in a RecyclerView and keeps the selected position in
 * selectIndex, which starts at the first tab. When a row is bound, its position is compared with
 * selectIndex to choose the underline visibility, the text style and the background colour. A tap
 * stores the new position, tells the listener through onCategoryItemClick, and then redraws every
 * row.
 */
package com.galdarix.uhome.uplus.bind.presentation.asiahome

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.protocol.model.AppTypeGroupInfo
import com.galdarix.uhome.uplus.bind.widget.FiTextView

class ProductTabAdapter(private var items: List<AppTypeGroupInfo>, private var activity: Activity, val listener: AsiaHomeContract.AdapterClickListener) :
    RecyclerView.Adapter<ProductTabAdapter.ModelHolder>() {

    /**
     * Starts at 0, so the first group is highlighted before any tap.
     */
    private var selectIndex: Int = 0;

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModelHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.adapter_home_tab_item, parent, false)
        return ModelHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ModelHolder, position: Int) {
        val item = items[position]
        holder.bind(item, position)

    }

    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val homeTabName: FiTextView? = itemView.findViewById(R.id.home_tab_name)
        private val homeTabSelectLine: View? = itemView.findViewById(R.id.home_tab_select_line)
        private val homeTabItemParent: RelativeLayout? = itemView.findViewById(R.id.home_tab_item_parent)

        // Returns null when the item layout has no clickable container
        fun bind(item: AppTypeGroupInfo, pos: Int): Unit? {
            homeTabName?.setText(item.groupNameFl)

            if (pos == selectIndex) {
                homeTabSelectLine?.visibility = View.VISIBLE
                homeTabName?.setTextAppearance(R.style.headline3_emphasized)
                homeTabItemParent?.setBackgroundColor(itemView.context.resources.getColor(R.color.fills_default_tertiary))
            } else {
                // INVISIBLE keeps the space of the underline, so the tab height does not change
                // with the selection.
                homeTabSelectLine?.visibility = View.INVISIBLE
                homeTabName?.setTextAppearance(R.style.headline3_regular)
                homeTabItemParent?.setBackgroundColor(itemView.context.resources.getColor(R.color.fills_default_white))
            }

            return homeTabItemParent?.setOnClickListener {
                // Stores the position captured at bind time. For example, a tap on tab 2 sets
                // selectIndex to 2, and the rebind moves the highlight away from tab 0.
                selectIndex = pos
                listener.onCategoryItemClick(item)
                // Rebinds all rows, because both the old tab and the new tab change their
                // appearance.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Lets callers in the same module read which tab is selected.
     */
    internal fun getCurrentIndex(): Int = selectIndex
}
