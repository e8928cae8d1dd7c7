/*
 * Lists device groups, and each row shows the group's name above a grid of that group's device
 * types supplied by MiddleAdapter. The click listener given here is passed unchanged to every
 * nested adapter, so taps on any device type reach this same listener. The grid's column count and
 * spacing come from shared companion values that are read each time a row is bound.
 */
package unnamed

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.presentation.asiahome.AsiaHomeContract
import com.galdarix.uhome.uplus.bind.presentation.asiahome.ModelSpacingItemDecoration
import com.galdarix.uhome.uplus.bind.protocol.model.AppTypeGroupInfo
import com.galdarix.uhome.uplus.bind.util.StandardUtil

class DeviceCategoryAdapter(
    private val categories: List<AppTypeGroupInfo>,
    val activity: Activity,
    val listener: AsiaHomeContract.AdapterClickListener
) :
    RecyclerView.Adapter<DeviceCategoryAdapter.CategoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_bind_home_category_item, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.bind(category, activity)
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val categoryName: TextView = itemView.findViewById(R.id.categoryName)
        private val deviceRecyclerView: RecyclerView =
            itemView.findViewById(R.id.deviceRecyclerView)

        fun bind(category: AppTypeGroupInfo, activity: Activity) {
            categoryName.text = category.groupNameFl

            // A new nested adapter and layout manager are created on every bind, so a recycled row
            // shows only the newly bound group.
            val deviceAdapter = MiddleAdapter(category, activity, listener)
            deviceRecyclerView.layoutManager =
                object : GridLayoutManager(itemView.context, spanCount) {
                    // Reports horizontal scrolling as possible on this grid, whose default
                    // orientation is vertical.
                    override fun canScrollHorizontally(): Boolean {
                        return true
                    }
                }
            val itemDecoration = ModelSpacingItemDecoration(
                spanCount,
                StandardUtil.dip2px(itemView.context, lineMargin),
                StandardUtil.dip2px(itemView.context, columnMargin)
            )
            // Decorations accumulate on a RecyclerView, so one is added only the first time this
            // holder's grid is bound. Later binds keep that first decoration even if the companion
            // values have changed since.
            if (deviceRecyclerView.itemDecorationCount == 0) {
                deviceRecyclerView.addItemDecoration(itemDecoration)
            }
            deviceRecyclerView.adapter = deviceAdapter
        }
    }

    /**
     * These values are shared by all instances, so changing them affects only rows bound
     * afterwards. The margins are in dp and are converted to pixels at bind time.
     */
    companion object {
        var spanCount = 2
        var lineMargin = 8f
        var columnMargin = 12f
    }

}
