/*
 * Shows the device picture and a looping loading animation while scan-binding runs, and sends the
 * back icon to the host activity's exit dialog. onCreateView finds the host activity, inflates the
 * layout, loads the picture and then starts the animation. onDestroy stops the animation.
 */
package com.galdarix.uhome.uplus.bind.presentation.qrcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galdarix.uhome.uplus.bind.R

class DevScanBindFragment : Fragment() {

    private var image: ImageView? = null
    private var loading: ImageView? = null
    private lateinit var navIconBack: ImageView
    private var devScanActivity: DevScanActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The cast throws if the host is not a DevScanActivity. It must come before
        // showDeviceImage, which reads the image URL from that activity.
        devScanActivity = activity as DevScanActivity
        val view = inflater.inflate(R.layout.fragment_dev_scan_bind, container, false)
        image = view?.findViewById(R.id.device_img)
        loading = view?.findViewById(R.id.iv_ball_top)
        navIconBack = view.findViewById(R.id.nav_icon_back)
        navIconBack.setOnClickListener {
            devScanActivity?.showExitDialog()
        }
        showDeviceImage()
        startAnimation()
        return view
    }

    private fun startAnimation() {
        val anim = AnimationUtils.loadAnimation(activity, R.anim.device_loading_anim)
        // With INFINITE repeats the ball keeps spinning until onDestroy clears it.
        anim.repeatCount = Animation.INFINITE
        loading?.startAnimation(anim)
    }

    //显示设备图片
    private fun showDeviceImage() {
        // The URL may be null. If the fragment has no context, or the image view was not found,
        // nothing is loaded.
        val imageUrl = devScanActivity?.getDeviceImageUrl()
        // RESOURCE keeps only the decoded resource in the disk cache, not the original download.
        val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        context?.applicationContext?.let { applicationContext ->
            image?.let { imageView ->
                Glide.with(applicationContext)
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(imageView)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the infinite animation started in onCreateView.
        loading?.clearAnimation()

    }
}
