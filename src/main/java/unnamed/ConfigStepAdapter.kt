/*
 * Shows a list of GuideInfo steps as cards. Each card has a rounded step image sized to the screen
 * width, the step text turned from HTML into plain text, a numbered step label and a separator.
 * RecyclerView inflates one row layout per holder and calls bind with that row's GuideInfo. The
 * holder is an inner class, so it reads the adapter's categories list to decide whether to show
 * step numbers and whether the row is the last one.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.protocol.model.GuideInfo
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil

class ConfigStepAdapter(private val categories: List<GuideInfo>, val activity: Activity) :
    RecyclerView.Adapter<ConfigStepAdapter.CategoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_config_steps, parent, false)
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
        private val categoryName: TextView = itemView.findViewById(R.id.tv_main_text)
        private val iv: ImageView = itemView.findViewById(R.id.giv_main_head)
        private val tvStepIndex: TextView = itemView.findViewById(R.id.tv_step_index)
        private val viewDecoration: View = itemView.findViewById(R.id.view_config_step_decoration)

        fun bind(category: GuideInfo, activity: Activity) {
            // The image width is the screen width minus 48dp, and the height is three quarters of
            // that width. For example, on a 1080px screen where 48dp converts to 144px, the image
            // is 936 by 702.
            val width = StandardUtil.getScreenWidth(activity) - StandardUtil.dip2px(activity, 48f)
            val lp = iv.layoutParams
            lp.width = width
            lp.height = (width * 0.75).toInt()
            iv.layoutParams = lp

            // 加载图片
            Glide.with(activity)
                .load(category.stepImg)
                .placeholder(R.drawable.bind_step_icon_defalut)
                .error(R.drawable.bind_step_icon_defalut)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(RoundedCorners(StandardUtil.dip2px(activity, 8f))) // 添加圆角
                .into(iv)

            // 设置分类名称
            if (category.step != null) {
                // The markup is parsed to plain text, and trailing whitespace such as newlines
                // left by the parsed HTML is trimmed so it does not pad the row.
                categoryName.text = Html.fromHtml(category.step).toString().trimEnd()
                // The color is set after the text appearance so that the appearance's own color
                // does not replace it.
                categoryName.setTextAppearance(R.style.subheadline_regular)
                categoryName.setTextColor(activity.resources.getColor(R.color.item_default_primary))
            } else {
                categoryName.text = ""
            }

            // With zero or one step no label is shown. Otherwise the label is the hint text
            // followed by the 1-based position, so position 0 shows 1.
            if (categories.size <= 1) {
                tvStepIndex.visibility = View.GONE
            } else {
                tvStepIndex.text =
                    LanguageManager.getHintText("x_step", R.string.x_step, activity) + (position + 1)
            }
            // The separator is hidden on the last row and set visible again on every other row,
            // because a recycled holder may still be GONE.
            if (position == categories.size - 1) {
                viewDecoration.visibility = View.GONE
            } else {
                viewDecoration.visibility = View.VISIBLE
            }

        }


    }

}
