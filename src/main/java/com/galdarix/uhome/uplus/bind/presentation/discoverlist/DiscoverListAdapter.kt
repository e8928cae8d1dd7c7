/*
 * Shows the discovered devices in a RecyclerView, followed by one extra hint row at the very end.
 * The adapter keeps the list it was given and reads it directly in getItemViewType, getItemCount
 * and onBindViewHolder, so those three methods must see the same list contents during a layout
 * pass. Device rows load an image with Glide, set a name and pass taps to the single callback set
 * with setOnItemClickListener. The hint row only sets its text.
 */
package com.galdarix.uhome.uplus.bind.presentation.discoverlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.getDeviceName
import com.galdarix.uhome.uplus.bind.widget.FiTextView

/**
 * The list is stored by reference and is never copied, so any change to it must be followed by a
 * notify call from its owner.
 */
class DiscoverListAdapter(
    private val context: Context,
    private val items: MutableList<DiscoveryInfo>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The row type depends only on the position. It never depends on the item's data.
     */
    companion object {
        private const val VIEW_TYPE_DEVICE = 0
        private const val VIEW_TYPE_HINT = 1
    }

    //条目点击事件回调监听

    private var itemClickCallback: ((View, DiscoveryInfo) -> Unit)? = null

    /**
     * Holds one callback only, so each call replaces the previous one. Taps made before any call
     * to this method are ignored.
     */
    fun setOnItemClickListener(itemClickCallback: (View, DiscoveryInfo) -> Unit) {
        this.itemClickCallback = itemClickCallback
    }


    /**
     * Positions 0 to items.size - 1 are device rows, and position items.size is the hint row. For
     * example, with 3 items, positions 0 to 2 are devices and position 3 is the hint.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < items.size) VIEW_TYPE_DEVICE else VIEW_TYPE_HINT
    }

    /**
     * Any view type other than VIEW_TYPE_DEVICE falls through to the hint layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_DEVICE -> {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_product_model_item, parent, false)
                DeviceItemViewHolder(itemView)
            }

            else -> {
                //提示条目
                val bottomView = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_discovery_list_bottom_item, parent, false)
                BottomHintViewHolder(bottomView)
            }
        }
    }

    /**
     * Always one more than the list size, so an empty list still shows the single hint row.
     */
    override fun getItemCount(): Int {
        return items.size + 1 // 设备列表项 + 提示条目
    }


    /**
     * The casts rely on onCreateViewHolder having built the matching holder class for each view
     * type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            VIEW_TYPE_DEVICE -> {
                val deviceViewHolder = holder as DeviceItemViewHolder
                // This is safe from going out of range only because getItemViewType gives
                // VIEW_TYPE_DEVICE just for positions below items.size.
                val data = items[position]

                //指定请求选项RequestOptions() 磁盘缓存转换后的资源
                val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                //加载图片
                deviceViewHolder.ivProductModelItem?.let {
                    // The same default icon is used while the image loads and when it fails. The
                    // loaded result is cached on disk.
                    Glide.with(context)
                        .load(data.imageUrl)
                        .placeholder(R.drawable.icon_default_device)
                        .error(R.drawable.icon_default_device)
                        .apply(options)
                        .into(it)
                }
                //设置名称
                deviceViewHolder.tvProductModelItemModel?.let {
                    // The name is built from appTypeNameFl and deviceId by the shared
                    // getDeviceName helper.
                    val displayName = getDeviceName(data.appTypeNameFl, data.deviceId, context)
                    it.text = displayName
                }
                //点击事件
                deviceViewHolder.adapterProductModelItem?.setOnClickListener {
                    // Reports the whole row view, not the RelativeLayout that was tapped. It also
                    // reports the item captured at bind time, so a list change without a rebind
                    // reports the old item.
                    itemClickCallback?.invoke(deviceViewHolder.itemView, data)
                }

            }

            // Sets the hint text from the "searching" key, with R.string.searching passed along.
            VIEW_TYPE_HINT -> {
                val hintViewHolder = holder as BottomHintViewHolder
                //设置文字内容
                hintViewHolder.tvAdapterDiscoveryListBottom?.let {
                    val hint = LanguageManager.getHintText("searching", R.string.searching, context)
                    it.text = hint
                }
            }
        }
    }


    //设备条目ViewHolder
    inner class DeviceItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These fields are nullable because findViewById returns null when the id is not in the
         * layout. Each bind step is then skipped through ?.let.
         */
        var adapterProductModelItem: RelativeLayout? = null
        var ivProductModelItem: ImageView? = null
        var tvProductModelItemModel: FiTextView? = null

        init {
            adapterProductModelItem = itemView.findViewById(R.id.adapter_product_model_item)
            ivProductModelItem = itemView.findViewById(R.id.iv_product_model_item)
            tvProductModelItemModel = itemView.findViewById(R.id.tv_product_model_item_model)

        }
    }

    //提示条目ViewHolder
    inner class BottomHintViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * If this view is missing, the hint row stays blank.
         */
        var tvAdapterDiscoveryListBottom: FiTextView? = null

        init {
            tvAdapterDiscoveryListBottom = itemView.findViewById(R.id.tv_adapter_discovery_list_bottom)
        }
    }


}
