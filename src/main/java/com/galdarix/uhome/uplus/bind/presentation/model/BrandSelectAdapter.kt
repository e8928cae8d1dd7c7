/*
 * Shows brands as selectable rows, highlights the row at selectPosition and reports a tapped brand
 * to an optional listener. The first brand starts highlighted without any callback. A tap moves
 * the highlight and redraws every row.
 */
package com.galdarix.uhome.uplus.bind.presentation.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.protocol.model.BrandInfo
import com.galdarix.uhome.uplus.bind.widget.FiTextView

/**
 * Description:品牌选择适配器
 */
class BrandSelectAdapter(private var mDataList: MutableList<BrandInfo>,
                         var context: Context) : RecyclerView.Adapter<BrandSelectAdapter.ViewHolder>() {
    /**
     * Optional; when it is unset, a tap only moves the highlight.
     */
    private var brandListener: BrandSelectListener? = null
    // 当前选择的品牌
    private var selectPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_horizontal, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val brandInfo = mDataList[position]
        holder.tvBrandName.text = brandInfo.brand
        // Both branches set the background and the text color, since a recycled view keeps
        // whatever the previous row set.
        if (selectPosition == position) {
            holder.lltBrandSelectView.setBackgroundResource(R.drawable.bg_item_brand_select)
            holder.tvBrandName.setTextColor(context.resources.getColor(R.color.item_brand_primary))
        } else {
            holder.lltBrandSelectView.setBackgroundResource(R.drawable.bg_item_brand_unselect)
            holder.tvBrandName.setTextColor(context.resources.getColor(R.color.item_default_secondary))
        }
        holder.lltBrandSelectView.setOnClickListener {
            // Uses the position captured at bind time. notifyDataSetChanged then rebinds all rows,
            // so the previously selected row returns to the unselected look.
            selectPosition = position
            brandListener?.onSelect(mDataList[position])
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    fun setBrandSelectListener(brandSelectListener: BrandSelectListener) {
        this.brandListener = brandSelectListener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var lltBrandSelectView: LinearLayout = itemView.findViewById(R.id.llt_brand_select_view)
        var tvBrandName: FiTextView = itemView.findViewById(R.id.tv_brand_name)
    }

    /**
     * Receives the tapped row's brand after the highlight index has changed but before the rows
     * are redrawn.
     */
    interface BrandSelectListener {
        fun onSelect(brandInfo: BrandInfo?)
    }
}
