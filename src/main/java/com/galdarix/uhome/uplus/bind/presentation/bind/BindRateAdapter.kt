/*
 * Drives a RecyclerView list of binding progress steps, drawing each BindRateInfo row according to
 * its status. A caller loads the steps with initRateModelList, which marks the first step as
 * executing. The refresh library's base adapter then creates holders through onCreateViewHolder
 * and fills them in onBindViewHolder. Executing rows show a spinning loading icon, an optional
 * subtitle, and report themselves through the registered BindStepCallBack. Finished, failed and
 * pending rows get their own icon and text styles.
 */
package com.galdarix.uhome.uplus.bind.presentation.bind

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.widget.FiTextView

class BindRateAdapter(private val mContext: Context) :
    BaseRecyclerAdapter<BindRateAdapter.ModelHolder>() {
    /**
     * Owned copy of the steps; callers change a step's status on these same objects and rebind to
     * update its row.
     */
    private val rateModelList: MutableList<BindRateInfo> = ArrayList()
    private var bindStepCallBack: BindStepCallBack? = null
    override fun getAdapterItemCount(): Int {
        return rateModelList.size
    }

    override fun getViewHolder(view: View): ModelHolder {
        return ModelHolder(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, isItem: Boolean): ModelHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.binding_rate_item, parent, false)
        return ModelHolder(view)
    }



    /**
     * Replaces the whole list, so earlier steps are dropped; an empty input leaves no row marked
     * executing.
     */
    public fun initRateModelList(rateList: List<BindRateInfo>) {
        rateModelList.clear()
        rateModelList.addAll(rateList)
        if (rateModelList.size > 0) {
            rateModelList.get(0).status = BindRateInfo.Status.EXECUTING
        }
    }

    /**
     * Every branch resets the icon and title style, because a recycled holder still carries the
     * look of whatever row it showed before.
     */
    override fun onBindViewHolder(holder: ModelHolder, position: Int, isItem: Boolean) {
        val rateInfo = rateModelList[position]
        holder.bindMainTip.text = rateInfo.text
        // Hidden first so a subtitle from an earlier executing row does not linger; only the
        // executing branch makes it visible again.
        holder.bindSubTip.visibility = View.GONE
        when (rateInfo.status) {
            BindRateInfo.Status.EXECUTING -> {
                holder.bindMainTip.setTextAppearance(R.style.headline3_emphasized)
                holder.bindMainTip.setTextColor(mContext.resources.getColor(R.color.item_brand_primary))
                //子标题
                if (null != rateInfo.subText &&!rateInfo.subText.isNullOrBlank() ) {
                    holder.bindSubTip.visibility = View.VISIBLE
                    holder.bindSubTip.text = rateInfo.subText
                }
                // Runs on every bind of an executing row, so the listener can be called more than
                // once for the same step when the row is rebound.
                bindStepCallBack?.callback(rateInfo, rateModelList.size)
                startAnimation(holder)
            }
            BindRateInfo.Status.SUNCCESS -> {
                // Stops any spin left over from when this holder showed an executing row, before
                // the static complete icon is set.
                holder.startIv.clearAnimation()
                holder.startIv.visibility = View.VISIBLE
                holder.startIv.setImageDrawable(mContext.resources.getDrawable(R.drawable.icon_complete))
                holder.bindMainTip.setTextAppearance(R.style.headline3_emphasized)
                holder.bindMainTip.setTextColor(mContext.resources.getColor(R.color.item_brand_primary))
            }
            BindRateInfo.Status.FAILURE -> {
                holder.startIv.clearAnimation()
                holder.startIv.visibility = View.VISIBLE
                holder.startIv.setImageDrawable(mContext.resources.getDrawable(R.drawable.icon_retry))
                holder.bindMainTip.setTextAppearance(R.style.headline3_emphasized)
                holder.bindMainTip.setTextColor(mContext.resources.getColor(R.color.item_danger_primary))
            }
            else -> {
                holder.startIv.clearAnimation()
                // INVISIBLE rather than GONE keeps the icon's space, so pending titles stay
                // aligned with the rows that have icons.
                holder.startIv.visibility = View.INVISIBLE
                holder.bindMainTip.setTextAppearance(R.style.headline3_regular)
                holder.bindMainTip.setTextColor(mContext.resources.getColor(R.color.item_default_tertiary))
            }
        }
    }

    /**
     * Loads the rotation from resources on each call and forces it to repeat forever, so the
     * spinner keeps turning until a later bind clears it.
     */
    private fun startAnimation(holder: ModelHolder) {
        holder.startIv.clearAnimation()
        val circle_anim = AnimationUtils.loadAnimation(mContext, R.anim.device_binding_anim)
        circle_anim.repeatCount = Animation.INFINITE
        circle_anim.repeatMode = Animation.RESTART
        holder.startIv.visibility = View.VISIBLE
        holder.startIv.setImageDrawable(mContext.resources.getDrawable(R.drawable.icon_blue_loading))
        holder.startIv.startAnimation(circle_anim)
    }

    fun setBindStepCallBack(callBack: BindStepCallBack) {
        this.bindStepCallBack = callBack
    }

    /**
     * Gets the executing step and the total step count, for example so a listener can show
     * progress such as step 2 of 5.
     */
    interface BindStepCallBack {
        fun callback(rateInfo: BindRateInfo?, size: Int)
    }

    inner class ModelHolder(view: View) : RecyclerView.ViewHolder(view) {
        var startIv: ImageView = view.findViewById(R.id.rate_start_iv)
        var bindMainTip: FiTextView = view.findViewById(R.id.rate_main_content)
        var bindSubTip: FiTextView = view.findViewById(R.id.rate_sub_content)
    }
}
