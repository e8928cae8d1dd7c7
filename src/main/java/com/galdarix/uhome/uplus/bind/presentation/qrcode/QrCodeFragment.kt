/*
 * Shows a QR code for a device to scan during binding, with a guide text and an image or animation
 * beside it. The fragment expects its host to be DevScanActivity: it calls the activity for page
 * switches, analytics and code regeneration, and the activity calls the public show methods to
 * push in the QR bitmap, guide text and image. While the page is up, the screen is kept awake and
 * brightened to 0.9. Brightness goes back to the system default when the user confirms a
 * successful scan. isForeground tracks resume and pause so callers can tell whether the page is
 * visible.
 */
package com.galdarix.uhome.uplus.bind.presentation.qrcode

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.domain.html.HtmlLoader
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.widget.FiTextView
import com.galdarix.uhome.uplus.bind.widget.dialog.MToast
import com.galdarix.uhome.uplus.svgaplayer.SVGADrawable
import com.galdarix.uhome.uplus.svgaplayer.SVGAImageView
import com.galdarix.uhome.uplus.svgaplayer.SVGAParser
import com.galdarix.uhome.uplus.svgaplayer.SVGAVideoEntity
import pl.droidsonroids.gif.GifImageView
import java.net.URL

class QrCodeFragment : Fragment() {

    private var qrCodeImage: ImageView? = null
    private var noQrCodeImage: ImageView? = null
    private var regenerateQrCode: FiTextView? = null
    private var btnScanSuccess: FiTextView? = null
    private var navIconBack: ImageView? = null
    private var tvNoVoiceTips: FiTextView? = null
    private var tvScanCodeDesc: FiTextView? = null
    private var svgScanCodeImage: SVGAImageView? = null
    private var ivScanCodeImage: GifImageView? = null
    private var devScanActivity: DevScanActivity? = null
    /**
     * True between onResume and onPause, and also before the first resume. It can be read from
     * outside but is set only here.
     */
    var isForeground = true
        private set

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Keeps the host window awake while the code is on screen.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val view: View = inflater.inflate(R.layout.fragment_qr_code, container, false)
        qrCodeImage = view.findViewById(R.id.iv_qr_code)
        noQrCodeImage = view.findViewById(R.id.iv_no_qr_code)
        regenerateQrCode = view.findViewById(R.id.tv_regenerate_qr_code)
        btnScanSuccess = view.findViewById(R.id.tv_scan_success)
        navIconBack = view.findViewById(R.id.nav_icon_back)
        tvNoVoiceTips = view.findViewById(R.id.tv_no_voice_tips)
        tvScanCodeDesc = view.findViewById(R.id.tv_scan_code_desc)
        svgScanCodeImage = view.findViewById(R.id.svga_scan_code_image)
        ivScanCodeImage = view.findViewById(R.id.iv_scan_code_image)
        // Throws ClassCastException if the host is not DevScanActivity. Every later callback goes
        // through this reference.
        devScanActivity = activity as DevScanActivity
        navIconBack?.setOnClickListener {
            activity?.finish()
            devScanActivity?.analyticsClickNavbarPop()
        }
        // The confirm button stays disabled until showQrCodeImage receives a non-null bitmap or
        // setBtnIsEnabled(true) is called.
        btnScanSuccess?.isEnabled = false
        if (devScanActivity?.isDoorBellBind() == true) {
            btnScanSuccess?.text = resources.getString(R.string.scan_doorbell_success_tips)
        }
        // Confirming switches to the bind page and sets brightness to -1, handing it back to the
        // system.
        btnScanSuccess?.setOnClickListener {
            devScanActivity?.showBindFragmentPage()
            getScreenBrightness(activity as DevScanActivity, -1f)
            devScanActivity?.analyticsClickOk()
        }
        tvNoVoiceTips?.setOnClickListener {
            jumpNoVoiceTipsPage()
            devScanActivity?.analyticsClickHelp()
        }
        // screenBrightness runs from 0 to 1, so 0.9 sets the window close to full brightness while
        // the code is shown.
        getScreenBrightness(activity as DevScanActivity, 0.9f)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Regenerating hides the QR image, the placeholder and the retry button. They stay hidden
        // until the activity answers through showQrCodeImage or showRegenerateQrCodeBtn.
        regenerateQrCode?.setOnClickListener {
            devScanActivity?.clickRegenerateQrCodeBtn()
            hideRegenerateQrCodeBtn()
        }
        // Guide content is requested only after the views are bound in onCreateView, so the
        // activity's calls to the show methods find non-null views.
        devScanActivity?.setGuideTextAndImage()
    }

    override fun onStart() {
        super.onStart()
        devScanActivity?.analyticsPageAppear()
    }

    override fun onResume() {
        super.onResume()
        isForeground = true
        // Each resume lets the activity re-apply the success status, for example after returning
        // from the help page.
        devScanActivity?.handleSuccessStatus()
    }

    override fun onPause() {
        super.onPause()
        isForeground = false
    }

    override fun onStop() {
        super.onStop()
        devScanActivity?.analyticsPageDisappear()
    }

    private fun hideRegenerateQrCodeBtn() {
        qrCodeImage?.visibility = View.GONE
        noQrCodeImage?.visibility = View.GONE
        regenerateQrCode?.visibility = View.GONE
    }

    /**
     * Failure state: the placeholder and retry button replace the QR image, and a toast reports
     * the failure.
     */
    fun showRegenerateQrCodeBtn() {
        qrCodeImage?.visibility = View.GONE
        noQrCodeImage?.visibility = View.VISIBLE
        regenerateQrCode?.visibility = View.VISIBLE
        activity?.let {
            MToast(it as Context?, R.string.dev_scan_generate_qr_code_fail)
        }
    }

    fun showQrCodeImage(bitmap: Bitmap?) {
        qrCodeImage?.visibility = View.VISIBLE
        noQrCodeImage?.visibility = View.GONE
        regenerateQrCode?.visibility = View.GONE
        // A null bitmap still switches to the QR view but leaves the previous image and the button
        // state unchanged.
        if (bitmap != null) {
            qrCodeImage?.setImageBitmap(bitmap)
            setBtnIsEnabled(true)
        }
    }

    fun setBtnIsEnabled(isEnabled: Boolean) {
        btnScanSuccess?.isEnabled = isEnabled
    }

    // Sets the window brightness; -1 restores the system default
    private fun getScreenBrightness(activity: Activity, rate: Float) {
        // The attributes are fetched, changed and assigned back because the window applies new
        // layout params only on assignment.
        val lp: WindowManager.LayoutParams = activity.window.attributes
        lp.screenBrightness = rate
        activity.window.attributes = lp
    }

    fun showOperationText(operationText: String) {
        // An empty string falls back to the default binding tips. Otherwise the text is parsed as
        // HTML with the activity as context. If the fragment is detached, activity is null and the
        // text becomes null.
        if (operationText.isEmpty()) {
            tvScanCodeDesc?.setText(R.string.camera_binding_tips)
        } else {
            tvScanCodeDesc?.text = activity?.let { HtmlLoader.htmlFrom(operationText, it) }
        }
    }

    fun showDefaultStyle() {
        tvScanCodeDesc?.setText(R.string.camera_binding_tips)
        showDefaultImage()
    }

    /**
     * An empty URL falls back to the bundled drawable. Glide.with(this) ties the load to this
     * fragment's lifecycle.
     */
    fun showConfigImage(image: String) {
        if (image.isEmpty()) {
            showDefaultImage()
        } else {
            svgScanCodeImage?.visibility = View.GONE
            ivScanCodeImage?.visibility = View.VISIBLE
            ivScanCodeImage?.let {
                Glide.with(this)
                    .load(image)
                    .into(it)
            }
        }
    }

    fun showDefaultImage() {
        svgScanCodeImage?.visibility = View.GONE
        ivScanCodeImage?.visibility = View.VISIBLE
        ivScanCodeImage?.setImageResource(R.drawable.camera_binding)
    }

    /**
     * URL(image) throws MalformedURLException for a malformed string before parsing starts, so
     * onError does not see it. The cast to Context throws if the fragment is detached.
     */
    fun showSvgaImage(image: String) {
        svgScanCodeImage?.visibility = View.VISIBLE
        ivScanCodeImage?.visibility = View.GONE
        val parser = SVGAParser(activity as Context)
        parser.decodeFromURL(
            URL(image),
            object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    loggerClient.debug("BindingDevice QrCode SVGAParser decodeFromURL onComplete")
                    val drawable = SVGADrawable(videoItem)
                    svgScanCodeImage?.setImageDrawable(drawable)
                    svgScanCodeImage?.startAnimation()
                }

                // On a parse failure the SVGA view is hidden again and the static default image is
                // shown.
                override fun onError() {
                    showDefaultImage()
                    loggerClient.debug("BindingDevice QrCode SVGAParser decodeFromURL error")
                }
            }
        )
    }

    /**
     * The help link asks the activity to show the no-voice page.
     */
    private fun jumpNoVoiceTipsPage() {
        devScanActivity?.showNoVoicePage()
    }
}
