/*
 * Renders gateway devices as rows for a refreshable RecyclerView. The adapter keeps the caller's
 * list by reference and reads its size and items on each pass, so the owner can refill that list
 * in place and call notifyDataSetChanged. Each row shows the name and an icon loaded with Glide.
 * Only an online device gets a visible more indicator and a click that reaches the listener.
 */
package com.galdarix.uhome.uplus.bind.presentation.gateway

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.protocol.model.MainDeviceRealInfo
import com.galdarix.uhome.uplus.bind.widget.FiTextView

class GatewayDeviceAdapter(
    val infos: List<MainDeviceRealInfo>,
    val context: Context,
    val listener: GatewayListContract.OnGateWayItemClickListener,
) : BaseRecyclerAdapter<GatewayDeviceAdapter.ViewHolder?>() {
    
    override fun getAdapterItemCount(): Int {
        return infos.size
    }
    
    /**
     * Inflates against the parent so the row gets the right layout params, but does not attach it,
     * because RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int,isItem : Boolean): ViewHolder? {
        val view = LayoutInflater.from(context).inflate(R.layout.adatper_gateway_info, parent, false)
        return ViewHolder(view!!)
    }
    
    /**
     * A null holder is skipped by the safe call; position indexes straight into infos, so infos
     * must not shrink without a notify call.
     */
    override fun onBindViewHolder(holder: ViewHolder?, position: Int,isItem : Boolean) {
        holder?.bind(infos[position])
        
    }
    
    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }
    
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        
        private var deviceName: FiTextView? = null
        private var deviceMore: ImageView? = null
        private var deviceItem: RelativeLayout? = null
        private var deviceIcon: ImageView? = null
        
        init {
            deviceName = view.findViewById(R.id.device_name)
            deviceMore = view.findViewById(R.id.iv_gateway_device_more)
            deviceItem = view.findViewById(R.id.device_item)
            deviceIcon = view.findViewById(R.id.device_icon)
        }
        
        /**
         * Holders are reused, so every field is set on each bind, including the click listener,
         * which is replaced so that it captures the current item.
         */
        fun bind(info: MainDeviceRealInfo) = itemView.let { view ->
            
            deviceName?.text = info.deviceName
            deviceName?.setTextColor(
                if (info.isOnline) {
                    ContextCompat.getColor(view.context, R.color.item_default_primary)
                } else {
                    ContextCompat.getColor(view.context, R.color.item_default_quartus)
                }
            )
            
            // INVISIBLE rather than GONE keeps the indicator's space reserved in offline rows.
            deviceMore?.visibility = if (info.isOnline) View.VISIBLE else View.INVISIBLE
            
            val options: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            // Loads through the application context, so the request is not bound to the activity's
            // lifecycle; RESOURCE caching stores the decoded image on disk.
            view.context.applicationContext?.let { applicationContext ->
                deviceIcon?.let { icon ->
                    Glide.with(applicationContext)
                        .load(info.image1).apply(options)
                        .into(icon)
                }
            }
            
            // Offline rows still receive taps, but they are ignored here.
            deviceItem?.setOnClickListener {
                if (info.isOnline) {
                    listener.onItemClick(info)
                }
            }
        }
        
    }
    
}
