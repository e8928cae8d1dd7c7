package com.galdarix.uhome.uplus.lite.hainer.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galdarix.uhome.uplus.lite.hainer.R
import com.galdarix.uhome.uplus.lite.hainer.utils.H5StatusBarUtils

/**
 * The container's title bar: back button, title and close button; clicks on the buttons go to
 * the [TitleLayoutClick]. With a translucent status bar it sits below the status bar.
 */
class CustomizeTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** Told of clicks on the back ([R.id.title_bar_nav_back]) and close ([R.id.title_bar_nav_close]) buttons. */
    interface TitleLayoutClick {
        fun onTitleClick(v: View?)
    }

    private var mContext: Context = context
    private var click: TitleLayoutClick? = null
    private var barHeight = 0
    private val back = ImageView(context)
    private val titleView = TextView(context)
    private val close = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        back.id = R.id.title_bar_nav_back
        back.setImageResource(R.drawable.resource_back)
        close.id = R.id.title_bar_nav_close
        titleView.gravity = Gravity.CENTER
        titleView.setSingleLine()
        addView(back, LayoutParams(dp(44), dp(44)))
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(close, LayoutParams(dp(44), dp(44)))
        val listener = OnClickListener { v -> click?.onTitleClick(v) }
        back.setOnClickListener(listener)
        close.setOnClickListener(listener)
    }

    fun setContext(context: Context) {
        mContext = context
    }

    /** The bar's own height, kept to add the status bar's height to it. */
    fun initBarHeight() {
        barHeight = dp(44)
        minimumHeight = barHeight
    }

    fun setTitleLayoutClick(click: TitleLayoutClick) {
        this.click = click
    }

    /** The page's own title. */
    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun setTitleText(title: String?) {
        titleView.text = title
    }

    fun setTitleTextColor(color: Int) {
        titleView.setTextColor(color)
    }

    fun setTitleBarVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** With a translucent status bar the bar is padded by the status bar's height. */
    fun setTranslucentStatusBar(translucent: Boolean) {
        val top = if (translucent) H5StatusBarUtils.getStatusBarHeight(mContext) else 0
        setPadding(paddingLeft, top, paddingRight, paddingBottom)
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
