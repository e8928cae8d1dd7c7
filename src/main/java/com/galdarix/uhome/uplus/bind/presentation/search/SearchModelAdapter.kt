/*
 * Displays model search results in a RecyclerView built on BaseRecyclerAdapter. Each row shows the
 * model's image, loaded with Glide with the default device icon as placeholder and error image,
 * and the model's text. A tap reports the row's prodNo, model and apptypeName to the
 * AdapterClickListener. ModelHolder is an inner class, so every holder reaches the adapter's
 * listener.
 */
package com.galdarix.uhome.uplus.bind.presentation.search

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
import com.galdarix.uhome.uplus.bind.protocol.model.ModelInfo
import com.galdarix.uhome.uplus.bind.widget.FiTextView

/**
 * 设备搜索结果展示
 */
class SearchModelAdapter(private val items: List<ModelInfo>, val context: Context, val listener: SearchModelContract.AdapterClickListener) : BaseRecyclerAdapter<SearchModelAdapter.ModelHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int, isItem: Boolean): ModelHolder {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's params apply.
        val view = inflater.inflate(R.layout.adapter_product_model_item, parent, false)
        return ModelHolder(view)
    }

    override fun getAdapterItemCount(): Int {
        return items.size
    }

    /**
     * Wraps a view the base class supplies, without inflating anything.
     */
    override fun getViewHolder(view: View): ModelHolder {
        return ModelHolder(view)
    }

    override fun onBindViewHolder(holder: ModelHolder?, position: Int, isItem: Boolean) {
        // position indexes items directly, so the base class must pass positions in the range 0
        // until items.size.
        holder?.bind(items[position], context)
    }

    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up once per holder and may be null if the layout lacks that id, so
         * bind guards every use.
         */
        private var ivProductModelItem: ImageView? = itemView.findViewById(R.id.iv_product_model_item)
        private var adapterProductModelItem: RelativeLayout? = itemView.findViewById(R.id.adapter_product_model_item)
        private var tvProductModelItemModel: FiTextView? = itemView.findViewById(R.id.tv_product_model_item_model)
        private var viewProductModelDivider: View? = itemView.findViewById(R.id.view_product_model_divider)

        fun bind(item: ModelInfo, context: Context): Unit? {
            // A null modelImage becomes a non-null String for load; a failed load falls back to
            // the default icon.
            var path: String = item.modelImage ?: ""
            if (ivProductModelItem != null) {
                // RESOURCE caches only the decoded result on disk, not the original download.
                val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                Glide.with(context).load(path).placeholder(R.drawable.icon_default_device).error(R.drawable.icon_default_device).apply(requestOptions).into(ivProductModelItem!!)
            }
            tvProductModelItemModel?.text = item.model
            // Returns the Unit from setOnClickListener, or null when the row has no container. The
            // click listener is set again on each bind, so a recycled holder reports the item it
            // now shows. Null fields are sent as empty strings.
            return adapterProductModelItem?.setOnClickListener { _ ->
                listener.onItemClick(item.prodNo ?: "", item.model ?: "", item.apptypeName ?: "")
            }
        }
    }
}
