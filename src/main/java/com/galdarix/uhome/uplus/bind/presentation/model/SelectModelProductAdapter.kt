/*
 * Shows a list of ModelInfo entries in a RecyclerView built on BaseRecyclerAdapter. Each row is
 * inflated from adapter_product_model_item and filled in by ModelHolder.bind. Binding loads the
 * model image with Glide, sets the model text and hides the divider on the final row. A row click
 * passes the item's prodNo, model and apptypeName to the listener.
 */
package com.galdarix.uhome.uplus.bind.presentation.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.interfaceutil.SelectModelItemClickListener
import com.galdarix.uhome.uplus.bind.protocol.model.ModelInfo
import com.galdarix.uhome.uplus.bind.widget.FiTextView

class SelectModelProductAdapter(
        private val items: List<ModelInfo>,
        val context: Context,
        val listener: SelectModelItemClickListener) : BaseRecyclerAdapter<SelectModelProductAdapter.ModelHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, isItem: Boolean): ModelHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_product_model_item, parent, false)
        return ModelHolder(view)
    }

    /**
     * The count comes only from items, so every position passed to onBindViewHolder indexes
     * straight into that list.
     */
    override fun getAdapterItemCount(): Int {
        return items.size
    }

    override fun getViewHolder(view: View): ModelHolder {
        return ModelHolder(view)
    }

    /**
     * A null holder is skipped without binding anything.
     */
    override fun onBindViewHolder(holder: ModelHolder?, position: Int, isItem: Boolean) {
        holder?.bind(items[position], position, context)
    }


    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view lookup may return null, which is why bind guards every view with a null check.
         */
        private val ivProductModelItem = itemView.findViewById<ImageView>(R.id.iv_product_model_item)
        private val adapterProductModelItem = itemView.findViewById<RelativeLayout>(R.id.adapter_product_model_item)
        private val tvProductModelItemModel = itemView.findViewById<FiTextView>(R.id.tv_product_model_item_model)
        private val viewProductModelDivider = itemView.findViewById<View>(R.id.view_product_model_divider)


        fun bind(item: ModelInfo, position: Int, context: Context) {

            // A null image URL is replaced by an empty string, and the default device icon is
            // shown while loading and if the load fails.
            val modelImage = item.modelImage ?: ""
            if (ivProductModelItem != null) {
                // RESOURCE disk caching stores the decoded, transformed image rather than the
                // original downloaded data.
                val options = RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                Glide.with(context)
                        // 添加图片url
                        .load(modelImage)
                        // 添加占位符
                        // 加载中图片
                        .placeholder(R.drawable.icon_default_device)
                        // 加载失败图片
                        .error(R.drawable.icon_default_device)
                        .apply(options)
                        // 控制ImageView显示图片
                        .into(ivProductModelItem)
            }

            tvProductModelItemModel?.text = item.model

            adapterProductModelItem?.setOnClickListener {
                // Null fields are passed as empty strings, so the listener always receives
                // non-null values.
                listener.onListItemClick(item.prodNo ?: "", item.model ?: "", item.apptypeName ?: "")
            }

            // With four items, only position 3 hides its divider; both branches set visibility
            // because recycled holders would otherwise keep a hidden divider.
            if (position == items.size - 1) {
                viewProductModelDivider?.visibility = View.GONE
            } else {
                viewProductModelDivider?.visibility = View.VISIBLE
            }
        }
    }

}
