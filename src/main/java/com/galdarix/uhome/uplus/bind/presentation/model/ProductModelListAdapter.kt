/*
 * Binds product models into rows that show an image, the model name and a divider, inside a
 * BaseRecyclerAdapter-based list. When a search keyword is set, each case-insensitive match in the
 * model name is colored. Tapping a row passes the product number, model and type name to the
 * listener, with nulls replaced by empty strings.
 */
package com.galdarix.uhome.uplus.bind.presentation.model

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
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
import com.galdarix.uhome.uplus.bind.interfaceutil.SelectModelItemClickListener
import com.galdarix.uhome.uplus.bind.protocol.model.ModelInfo
import com.galdarix.uhome.uplus.bind.widget.FiTextView

/**
 *  描述：设备列表适配器
 */
class ProductModelListAdapter(private val items: List<ModelInfo>, val context: Context, val listener: SelectModelItemClickListener) : BaseRecyclerAdapter<ProductModelListAdapter.ModelHolder>() {

    // 主要用于设置item布局
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int, isItem: Boolean): ModelHolder {
        // 根据自己需求设置item 布局文件
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_product_model_item, parent, false)
        return ModelHolder(view)
    }

    override fun getAdapterItemCount(): Int {
        return items.size
    }

    override fun getViewHolder(view: View): ModelHolder {
        return ModelHolder(view)
    }

    // 对应ViewHolder绑定数据
    override fun onBindViewHolder(holder: ModelHolder?, position: Int, isItem: Boolean) {
        holder?.bind(items[position], position, context)
    }

    /**
     * Setting it does not refresh any rows, so rows already on screen keep their old highlighting
     * until they are bound again.
     */
    private var searchKeyword = ""

    // 进行搜索关键字更新
    fun setSearchKeyword(keyword: String) {
        this.searchKeyword = keyword
    }

    // 数据绑定ViewHolder
    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var ivProductModelItem: ImageView? = null
        private var adapterProductModelItem: RelativeLayout? = null
        private var tvProductModelItemModel: FiTextView? = null
        private var viewProductModelDivider: View? = null

        init {
            ivProductModelItem = itemView.findViewById(R.id.iv_product_model_item)
            adapterProductModelItem = itemView.findViewById(R.id.adapter_product_model_item)
            tvProductModelItemModel = itemView.findViewById(R.id.tv_product_model_item_model)
            viewProductModelDivider = itemView.findViewById(R.id.view_product_model_divider)
        }

        fun bind(item: ModelInfo, position: Int, context: Context) {
            // A null image URL becomes an empty string. The default device icon is shown as the
            // placeholder while loading and as the error image.
            val modelImage: String = item.modelImage ?: ""

            ivProductModelItem?.let {
                // RESOURCE stores only the decoded, transformed image on disk, not the original
                // data.
                val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                Glide.with(context).load(modelImage).placeholder(R.drawable.icon_default_device)
                        .error(R.drawable.icon_default_device).apply(options).into(it)
            }

            val model: String = item.model ?: ""

            //模糊匹配关键词
            if (searchKeyword.isNotEmpty() && model.contains(searchKeyword, true)) {
                val displayStr: SpannableStringBuilder = SpannableStringBuilder(model)
                var startindex = 0
                var colorSpan: ForegroundColorSpan
                var keywordIndex: Int

                // Scans for non-overlapping matches. For model AB-ab and keyword ab, the spans
                // cover 0..2 and 3..5. For aaa and aa, only 0..2 is colored, because the search
                // resumes after each match.
                while (startindex < model.length) {
                    keywordIndex = model.indexOf(searchKeyword, startindex, true)
                    if (keywordIndex < 0) {
                        break
                    }

                    // Moving past the match always makes progress, since the keyword is non-empty
                    // here.
                    startindex = keywordIndex + searchKeyword.length
                    // Creates a new span object for each match, because setting an already
                    // attached span again would move it instead of adding another highlight.
                    colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.item_brand_primary))
                    displayStr.setSpan(colorSpan, keywordIndex, startindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                tvProductModelItemModel?.let {
                    it.text = displayStr
                }
            } else {
                tvProductModelItemModel?.let {
                    it.text = model
                }
            }

            // The click listener is replaced on every bind, so a recycled row reports its current
            // item.
            adapterProductModelItem?.let {
                it.setOnClickListener {
                    listener.onListItemClick(item.prodNo ?: "", item.model ?: "", item.apptypeName ?: "")
                }
            }

            // Only the last row hides its divider; the else branch shows it again on recycled
            // views.
            if (position == items.size - 1) {
                viewProductModelDivider?.let {
                    it.visibility = View.GONE
                }
            } else {
                viewProductModelDivider?.let {
                    it.visibility = View.VISIBLE
                }
            }
        }
    }
}
