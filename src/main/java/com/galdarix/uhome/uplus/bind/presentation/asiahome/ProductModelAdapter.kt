/*
 * Shows AppTypeInfo entries in a RecyclerView, with one row per entry inflated from the product
 * list item layout. Each time a row is bound, it takes its name from nameFl. Glide loads the row's
 * icon and uses the default device drawable as both the placeholder and the error image. A tap on
 * the row container passes that row's entry to the listener's onTypeItemClick.
 */
package com.galdarix.uhome.uplus.bind.presentation.asiahome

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
import com.galdarix.uhome.uplus.bind.protocol.model.AppTypeInfo
import com.galdarix.uhome.uplus.bind.widget.FiTextView

class ProductModelAdapter(private var items: List<AppTypeInfo>, private var activity: Activity, val listener: AsiaHomeContract.AdapterClickListener) :
    RecyclerView.Adapter<ProductModelAdapter.ModelHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModelHolder {
        // Inflates with attachToRoot set to false, because the RecyclerView attaches the row
        // itself.
        val view = LayoutInflater.from(activity).inflate(R.layout.adapter_asiahome_productlist_item, parent, false)
        return ModelHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ModelHolder, position: Int) {
        val item = items[position]
        holder.bind(item, activity)

    }

    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * These views are nullable, and bind skips any view that the layout lacks.
         */
        private val asiaBrandName: FiTextView? = itemView.findViewById(R.id.asia_brand_name)
        private val asiaBrandIcon: ImageView? = itemView.findViewById(R.id.asia_brand_icon)
        private val adapterBrandItem: LinearLayout? = itemView.findViewById(R.id.adapter_brand_item)

        // Returns null when the item layout has no clickable container
        fun bind(item: AppTypeInfo, context: Context): Unit? {
            asiaBrandName?.text = item.nameFl

            asiaBrandIcon?.let {
                // Glide is tied to the adapter's activity, which onBindViewHolder passes in as the
                // context.
                Glide.with(context).load(item.icon).placeholder(R.drawable.icon_default_device)
                    .error(R.drawable.icon_default_device).into(it)
            }

            return adapterBrandItem?.setOnClickListener {
                listener.onTypeItemClick(item)
            }

        }
    }
}
