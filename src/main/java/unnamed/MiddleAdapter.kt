/*
 * Shows one group's device types as tappable tiles, each with a name and an icon loaded by Glide.
 * The tile falls back to a default device icon while loading or on error. Each tap passes the
 * tapped type, together with the owning group's groupName and groupNameFl, to the listener.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.presentation.asiahome.AsiaHomeContract
import com.galdarix.uhome.uplus.bind.protocol.model.AppTypeGroupInfo
import com.galdarix.uhome.uplus.bind.protocol.model.AppTypeInfo
import com.galdarix.uhome.uplus.bind.widget.FiTextView

class MiddleAdapter(
    private var category: AppTypeGroupInfo,
    private var activity: Activity,
    val listener: AsiaHomeContract.AdapterClickListener
) : RecyclerView.Adapter<MiddleAdapter.DeviceViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_asiahome_productlist_item, parent, false)
        return DeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        // The group's appTypeList must be non-null, or the non-null assertions here and in
        // getItemCount throw.
        holder.bind(category?.appTypeList?.get(position)!!, activity)
    }

    override fun getItemCount(): Int {
        return category?.appTypeList!!.size
    }

    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The views are looked up as nullable, so a layout that lacks one of these ids only skips
         * that part of the bind.
         */
        private var asiaBrandName: FiTextView? = itemView.findViewById(R.id.asia_brand_name)
        private var asiaBrandIcon: ImageView? = itemView.findViewById(R.id.asia_brand_icon)
        private var adapterBrandItem: LinearLayout? = itemView.findViewById(R.id.adapter_brand_item)
        fun bind(item: AppTypeInfo, context: Context): Unit? {
            asiaBrandName?.text = item.nameFl
            asiaBrandIcon?.let {
                Glide.with(context).load(item.icon)
                    .placeholder(R.drawable.icon_asia_home_default_device)
                    .error(R.drawable.icon_asia_home_default_device).into(it)
            }

            // Returns the result of setOnClickListener, or null when the row layout has no click
            // target. Each bind sets a new listener that replaces the one from the holder's
            // previous bind.
            return adapterBrandItem?.setOnClickListener {
                listener.onTypeItemClick(
                    item,
                    category.groupName,
                    category.groupNameFl
                )
            }

        }
    }
}
