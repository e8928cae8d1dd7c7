/*
 * Feeds a RecyclerView with scanned Wi-Fi networks, followed by a manual-add row. getItemViewType
 * picks the row type from the position, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder passes each holder its entry. WifiViewHolder rows show the signal icon, mark
 * networks that cannot be picked, and share the adapter's selectIndex. A tap on a pickable row
 * moves that index, rebinds the list and then reports the network through the item callback. The
 * footer row only forwards taps to the manual-add callback.
 */
package com.galdarix.uhome.uplus.bind.presentation.wifilist

import android.content.Context
import android.net.wifi.WifiManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.data.preference.WifiPersistence
import com.galdarix.uhome.uplus.bind.domain.wifi.FreBssidBean
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.is5GWifi
import com.galdarix.uhome.uplus.bind.util.isConnectAP
import com.galdarix.uhome.uplus.bind.util.isNoPasswordWifi
import com.galdarix.uhome.uplus.bind.widget.FiTextView

class WiFiListAdapter constructor(
    private val context: Context,
    private val wifiInfoList: List<FreBssidBean>,
    private val ssid: String?,
    private val bssid: String?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Invoked only by taps on pickable rows, after selectIndex has moved and the list has been
     * asked to rebind.
     */
    private var itemClickCallback: ((itemView: View, wifiInfo: FreBssidBean) -> Unit)? = null

    private var helpClickCallback: ((currentSSID: String) -> Unit)? = null

    /**
     * Invoked by a tap anywhere on the footer row.
     */
    private var addManuallyClickCallback: (() -> Unit)? = null

    // Starts at -1 so no position matches until a holder binds the preselected network or a row
    // is tapped. The index belongs to the adapter, shared by all holders.
    private var selectIndex = -1

    fun setOnItemClickListener(itemClickCallback: (itemView: View, wifiInfo: FreBssidBean) -> Unit) {
        this.itemClickCallback = itemClickCallback
    }

    fun setHelpClickListener(helpClickCallback: (currentSSID: String) -> Unit) {
        this.helpClickCallback = helpClickCallback
    }

    fun setAddManuallyClickListener(addManuallyClickCallback: () -> Unit) {
        this.addManuallyClickCallback = addManuallyClickCallback
    }

    companion object {
        /**
         * Number of signal bands passed to WifiManager.calculateSignalLevel, which gives 0 to 2.
         * Must match the size of the icon array in getIcons.
         */
        const val SIGNAL_LEVEL = 3

        /**
         * 页面布局类型：Wifi列表Item
         * @see WifiViewHolder
         */
        private const val TYPE_ITEM = 2

        /**
         * 页面布局类型：手动添加Wifi项
         * @see AddManualViewHolder
         */
        private const val TYPE_FOOTER = 1
    }

    /**
     * The last slot of wifiInfoList is drawn as the footer, so that entry's data is never bound as
     * a network row. With 4 entries, positions 0 to 2 are networks and 3 is the footer. With 1
     * entry, position 0 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        /*
         * 列表最后一项显示手动添加Wifi条目
         */
        return if (position < wifiInfoList.size - 1) {
            TYPE_ITEM
        } else {
            TYPE_FOOTER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder = if (viewType == TYPE_FOOTER) {
            val addManualView: View = LayoutInflater.from(context)
                .inflate(R.layout.adapter_wifi_list_manual_add, parent, false)
            AddManualViewHolder(addManualView)
        } else {
            val itemView: View = LayoutInflater.from(context)
                .inflate(R.layout.adapter_wifi_list_item, parent, false)
            WifiViewHolder(itemView)
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return wifiInfoList.size
    }

    /**
     * Dispatches on the holder's own view type, which was fixed when onCreateViewHolder made it,
     * so each cast matches the holder's class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_ITEM ->
                (holder as WifiViewHolder).bind(wifiInfoList[position], position)

            TYPE_FOOTER ->
                (holder as AddManualViewHolder).bind()
        }
    }

    inner class AddManualViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var tvWiFiAddManual: FiTextView? = null

        init {
            tvWiFiAddManual = itemView.findViewById(R.id.tv_wifi_list_add_manual)
        }

        fun bind() {
            tvWiFiAddManual?.text = LanguageManager.getHintText("link_manually", R.string.link_manually, context)
            // The listener is set again on every bind, so a recycled footer view keeps forwarding
            // taps.
            itemView.setOnClickListener { addManuallyClickCallback?.invoke() }
        }
    }

    inner class WifiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var tvWiFiName: FiTextView? = null
        private var ivWifiSelectState: ImageView? = null
        private var ivWifiLever: ImageView? = null
        private var tvWiFiDec: FiTextView? = null

        init {
            tvWiFiName = itemView.findViewById(R.id.tv_wifi_list_item_name)
            ivWifiSelectState = itemView.findViewById(R.id.iv_wifi_list_item_select)
            ivWifiLever = itemView.findViewById(R.id.iv_wifi_list_item_lever)
            tvWiFiDec = itemView.findViewById(R.id.tv_wifi_list_item_dec)
        }

        /**
         * Every view field is written on every bind because holders are recycled, and a leftover
         * text, icon or visibility from another network would otherwise show.
         */
        fun bind(wifiInfo: FreBssidBean, pos: Int) {
            tvWiFiName?.text = wifiInfo.ssid
            ivWifiLever?.setImageResource(getIcons(wifiInfo.level))
            // Reset here because an earlier bind of this recycled view may have hidden the
            // description.
            tvWiFiDec?.visibility = View.VISIBLE
            // The preselected network is found lazily, only when its row is first bound. The first
            // bound position whose SSID and BSSID both match wins, and a tap later replaces it.
            if (selectIndex == -1 && isSelectWifi(wifiInfo)) {
                selectIndex = pos
            }
            // The checks run in this order, and the first that holds sets the text. A hotspot
            // without a password shows only the hotspot message. These rows get the ban icon even
            // if their position equals selectIndex.
            if (isConnectAP(wifiInfo.ssid)) {
                ivWifiSelectState?.setBackgroundResource(R.drawable.icon_wifi_list_item_ban_select)
                tvWiFiDec?.text = LanguageManager.getHintText("unsupport_hot_point", R.string.unsupport_hot_point, context)
            } else if (isNoPasswordWifi(wifiInfo)) {
                /*
                 * 不支持选择无密码的网络
                 */
                ivWifiSelectState?.setBackgroundResource(R.drawable.icon_wifi_list_item_ban_select)
                tvWiFiDec?.text = LanguageManager.getHintText("unsupport_no_psd", R.string.unsupport_no_psd, context)
            } else if (is5GWifi(wifiInfo)) {
                /*
                 * 不支持选择5G的网络
                 */
                ivWifiSelectState?.setBackgroundResource(R.drawable.icon_wifi_list_item_ban_select)
                tvWiFiDec?.text = LanguageManager.getHintText("unsupport_5g", R.string.unsupport_5g, context)
            } else {
                if (pos == selectIndex) {
                    ivWifiSelectState?.setBackgroundResource(R.drawable.icon_wifi_list_item_select)
                } else {
                    ivWifiSelectState?.setBackgroundResource(R.drawable.icon_wifi_list_item_unselect)
                }
                // Only pickable rows reach this point. The description stays visible only when a
                // non-blank password is stored for the SSID.
                if (WifiPersistence.getPassword(wifiInfo.ssid).isNotBlank()) {
                    /*
                     * 如果存储了WiFi密码，需要在控件上展示“密码已保存”
                     * 否则隐藏该控件
                     */
                    tvWiFiDec?.text = LanguageManager.getHintText("psd_saved", R.string.psd_saved, context)
                } else {
                    tvWiFiDec?.visibility = View.GONE
                }
            }

            // Repeats the three checks from bind so that disabled rows ignore taps entirely.
            itemView.setOnClickListener {
                if (!is5GWifi(wifiInfo)
                    && !isNoPasswordWifi(wifiInfo)
                    && !isConnectAP(wifiInfo.ssid)
                ) {
                    selectIndex = pos
                    // Rebinds every row, so the previously selected row redraws with the unselect
                    // icon.
                    notifyDataSetChanged()
                    itemClickCallback?.invoke(itemView, wifiInfo)
                }
            }
        }
    }

    /**
     * Maps an RSSI to one of three icons through the band index. For example, the strongest band,
     * 2, gives ic_wifi_level_3. A negative level falls back to the first icon.
     */
    private fun getIcons(rssi: Int): Int {
        val level = WifiManager.calculateSignalLevel(rssi, SIGNAL_LEVEL)
        val iconResId = arrayOf(
            R.drawable.ic_wifi_level_1,
            R.drawable.ic_wifi_level_2,
            R.drawable.ic_wifi_level_3
        )
        return if (level >= 0) {
            iconResId[level]
        } else {
            iconResId[0]
        }
    }

    /**
     * Both SSID and BSSID must be equal. A null constructor value matches only an entry whose
     * field is also null.
     */
    private fun isSelectWifi(wifiInfo: FreBssidBean): Boolean {
        return ssid == wifiInfo.ssid &&
                bssid == wifiInfo.bssid
    }

}
