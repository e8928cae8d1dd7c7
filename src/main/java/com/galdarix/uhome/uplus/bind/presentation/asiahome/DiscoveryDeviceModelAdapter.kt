/*
 * Shows discovered devices as tiles in a RecyclerView, limited to six positions. Once the list
 * reaches six entries, the last position becomes a More tile. Each device tile shows a name and an
 * image loaded with Glide, and takes half of the available width. Taps on either kind of tile go
 * to the AdapterClickListener.
 */
package com.galdarix.uhome.uplus.bind.presentation.asiahome

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.util.getDeviceName
import com.galdarix.uhome.uplus.bind.widget.FiTextView

internal class DiscoveryDeviceModelAdapter(
    private var items: List<DiscoveryInfo>,
    private var activity: Activity,
    val listener: AsiaHomeContract.AdapterClickListener

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * Caps the number of shown positions: 4 devices give 4 tiles, and 9 devices give 5 device
         * tiles plus a More tile.
         */
        private const val MAX_COUNT = 6
        private const val VIEW_TYPE_DEVICE = 0
        private const val VIEW_TYPE_MORE = 1

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_DEVICE) {
            val view = LayoutInflater.from(activity).inflate(R.layout.adapter_asiahome_discoverylist_item, parent, false)
            ModelHolder(view)
        } else {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_more_device, parent, false)
            MoreHolder(view)
        }
    }

    /**
     * Click listeners are set on every bind, so a recycled holder always reports the item now at
     * its position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            VIEW_TYPE_DEVICE -> (holder as ModelHolder).bind(items[position], activity)
            VIEW_TYPE_MORE -> (holder as MoreHolder).itemView.setOnClickListener {
                listener.onDiscoveryMoreDeviceItemClick()
            }
        }
    }

    /**
     * The count never exceeds MAX_COUNT, so items after the sixth get no tile in this adapter.
     */
    override fun getItemCount(): Int {
        return if (items.size <= MAX_COUNT) {
            items.size
        } else {
            MAX_COUNT
        }
    }

    override fun getItemViewType(position: Int): Int {

        // Index 5 becomes the More tile whenever there are 6 or more items, so with exactly 6
        // items the sixth device gets no tile.
        return if (position == MAX_COUNT - 1 && items.size >= MAX_COUNT) {
            VIEW_TYPE_MORE
        } else {
            VIEW_TYPE_DEVICE
        }
    }

    /**
     * Declared inner so it can use the adapter's activity and listener.
     */
    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var asiaDiscoveryName: FiTextView? =
            itemView.findViewById(R.id.asia_home_discovery_name)
        private var asiaDiscoveryIcon: ImageView? = itemView.findViewById(R.id.asia_home_discovery_icon)
        private var adapterDiscoveryItem: RelativeLayout? = itemView.findViewById(R.id.adapter_home_discovery_item)

        fun bind(item: DiscoveryInfo, context: Context) {
            itemView.run {
                asiaDiscoveryName?.text = getDeviceName(item.appTypeNameFl, item.deviceId, context)
                asiaDiscoveryIcon?.let {
                    // The default device icon is shown both while the image loads and when loading
                    // fails.
                    Glide.with(context)
                        .load(item.imageUrl)
                        .placeholder(R.drawable.icon_default_device)
                        .error(R.drawable.icon_default_device)
                        .into(it)
                }
            }
            adapterDiscoveryItem?.setOnClickListener {
                listener.onDiscoveryDeviceItemClick(item)
            }

            // Subtracting 48 dp and 7 dp from the screen width and halving the result below fits
            // two tiles side by side. For example, if those margins are 144 px and 21 px, a 1080
            // px screen gives (1080 - 144 - 21) / 2 = 457 px.
            val screenWidth =
                StandardUtil.getScreenWidth(activity) - StandardUtil.dip2px(activity, 48f) - StandardUtil.dip2px(
                    activity,
                    7f
                )
            val linearLayoutParams: ViewGroup.LayoutParams? = adapterDiscoveryItem?.layoutParams
            linearLayoutParams?.width = screenWidth / 2
        }
    }

    inner class MoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var asiaDiscoveryMore: FiTextView? =
            itemView.findViewById(R.id.tv_asia_home_discovery_more)

        /**
         * The label is set once when the holder is created, because the More tile shows no
         * per-item data; the text comes from LanguageManager with the key "more" and
         * R.string.more.
         */
        init {
            asiaDiscoveryMore?.text = LanguageManager.getHintText(
                "more",
                R.string.more, activity
            )

        }
    }
}
