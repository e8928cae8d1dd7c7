/*
 * A vertical, centered LinearLayout that shows one device as a 40dp icon above a caption of up to
 * two lines, and reports taps to a registered listener. Callers register the listener with
 * setClickListener and feed data through setDiscoverInfo. The info stored there is what the click
 * handler passes back, so a tap before any info is set delivers null. Passing null hides the view
 * but keeps its space. The icon is loaded by Glide from the info's image URL, with device_default
 * as placeholder and error image, and an animation plays the first time a given DiscoveryInfo is
 * shown, tracked by its isRadarShow flag.
 */
package com.galdarix.uhome.uplus.bind.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo
import com.galdarix.uhome.uplus.bind.domain.usecase.GetHotName
import com.galdarix.uhome.uplus.bind.protocol.model.HotNameInfo
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.util.getDeviceName
import io.reactivex.Observable

class ImageTextView : LinearLayout {
    private var discoverInfo: DiscoveryInfo? = null
    private var listener: ImageTextViewClickListener? = null
    private var imageView: ImageView? = null
    private var textView: FiTextView? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // The null checks keep each child from being added twice; init runs once, from whichever
        // constructor is used.
        if (imageView == null) {
            imageView = ImageView(context)
            // The icon is a 40dp square; StandardUtil.dip2px converts that through the application
            // context's display density.
            val layoutParams = RelativeLayout.LayoutParams(
                StandardUtil.dip2px(this.context.applicationContext, 40f),
                StandardUtil.dip2px(this.context.applicationContext, 40f),
            )
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            imageView?.layoutParams = layoutParams
            addView(imageView)
        }

        if (textView == null) {
            textView = FiTextView(context)
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            // An 8dp top margin separates the caption from the icon.
            layoutParams.setMargins(0, StandardUtil.dip2px(this.context.applicationContext, 8f), 0, 0)
            textView?.layoutParams = layoutParams
            textView?.setTextAppearance(R.style.caption2_regular)
            textView?.setTextColor(ContextCompat.getColor(context, R.color.item_default_secondary))
            // Long names wrap to at most two lines and end with an ellipsis.
            textView?.maxLines = 2
            textView?.gravity = Gravity.CENTER_HORIZONTAL
            textView?.ellipsize = TextUtils.TruncateAt.END
            addView(textView)
        }

        setListener()
    }

    private fun setListener() {
        // The lambda reads discoverInfo at click time, so the listener receives whatever
        // setDiscoverInfo stored last.
        this.setOnClickListener {
            listener?.onViewClick(this@ImageTextView, discoverInfo)
        }
    }

    interface ImageTextViewClickListener {
        fun onViewClick(view: View, discoverInfo: DiscoveryInfo?)
    }

    private fun setImgResource(imageUrl: String) {
        // FIT_XY stretches the loaded image to the icon bounds, whereas setImageDrawable switches
        // to CENTER.
        imageView?.scaleType = ImageView.ScaleType.FIT_XY
        val options =
            RequestOptions().placeholder(R.drawable.device_default).error(R.drawable.device_default)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        if (imageView != null) {
            Glide.with(context.applicationContext).load(imageUrl).apply(options).into(imageView!!)
        }
    }

    private fun setImageDrawable(drawable: Drawable) {
        imageView?.setImageDrawable(drawable)
        imageView?.scaleType = ImageView.ScaleType.CENTER
    }

    private fun setText(text: String) {
        textView?.text = text
    }

    private fun setTextColor(i: Int) {
        // Zero is mapped to white, so setTextColor(0) gives Color.WHITE; any other int is used as
        // the color itself.
        if (i == 0) {
            textView?.setTextColor(Color.WHITE)
        } else {
            textView?.setTextColor(i)
        }
    }

    private fun setTextSize(size: Int) {
        // The textSize property setter interprets the value in sp units.
        textView?.textSize = size.toFloat()
    }

    private fun setImageSize(size: Int) {
        // The size is in pixels and is used for both width and height.
        val params = LinearLayout.LayoutParams(size, size)
        imageView?.layoutParams = params
    }

    private fun setTextViewPadding(padding: Int) {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, padding, 0, 0)
        textView?.layoutParams = params
    }

    private fun dip2px(dipValue: Float): Float {
        // The density scale is read from the system resources, and 0.5 is added for rounding; for
        // example, density 2.0 turns 40dp into 80.5.
        val scale = Resources.getSystem().displayMetrics.density
        return dipValue * scale + 0.5f
    }

    fun setClickListener(listener: ImageTextViewClickListener) {
        this.listener = listener
    }

    fun setDiscoverInfo(discoverInfo: DiscoveryInfo?) {
        // A non-null info makes the view visible and is stored for clicks, then drives the
        // caption, the icon and the first-show animation.
        discoverInfo?.let {
            visibility = VISIBLE
            this.discoverInfo = it
            val appTypeNameFl = it.appTypeNameFl
            val deviceId = it.deviceId
            val deviceName = getDeviceName(appTypeNameFl, deviceId, context)
            setText(deviceName)
            // A null URL becomes an empty string, so Glide always receives a non-null model.
            val imageUrl = it.imageUrl ?: ""
            setImgResource(imageUrl)
            // The flag is written on the DiscoveryInfo object itself, so binding the same object
            // again does not replay the animation.
            if (!it.isRadarShow) {
                showAddDeviceAnimation()
                it.isRadarShow = true
            }
        } ?: run {
            // INVISIBLE keeps the layout slot while hiding the content, and the stored info is
            // left unchanged.
            visibility = INVISIBLE
            return
        }
    }

    private fun getResourceHotName(apName: String): Observable<HotNameInfo> {
        // The use case's list is flattened into single items, and only those whose wifiName equals
        // apName without its last four characters are kept. For example, "Kitchen-ABCD" matches
        // "Kitchen-". apName must have at least four characters, or substring throws.
        val singleResult = GetHotName().executeUseCase(Unit)
        return singleResult.flatMap {
            Observable.fromIterable(it)
        }.filter { source: HotNameInfo ->
            // the AP name carries a 4-character suffix after the Wi-Fi name
            source.wifiName == apName.substring(0, apName.length - 4)
        }
    }

    private fun showAddDeviceAnimation() {
        // The animation is applied to the whole view, so the icon and the caption move together.
        val animation = AnimationUtils.loadAnimation(
            context, R.anim.image_anim
        )
        startAnimation(animation)
    }
}
