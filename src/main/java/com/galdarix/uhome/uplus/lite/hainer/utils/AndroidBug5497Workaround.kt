/*
 * Resizes an activity's content child when the soft keyboard appears or disappears. assistActivity
 * is the only way to build it, and it hooks a global layout listener onto the first child of
 * android.R.id.content, so the content view must already be set. Each layout pass compares the
 * visible window height with the root view height. When the usable height has changed and the gap
 * is more than a quarter of the screen, the child is shrunk to the visible area; otherwise it is
 * set back to MATCH_PARENT.
 */
package com.galdarix.uhome.uplus.lite.hainer.utils

import android.app.Activity
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class AndroidBug5497Workaround private
/**
 * To use this class, simply invoke assistActivity() on an Activity that already has its content view set.
 */
constructor(activity: Activity, private val isImmersive: Boolean) {
    private val mChildOfContent: View
    private var usableHeightPrevious: Int = 0
    private val frameLayoutParams: FrameLayout.LayoutParams
    private var frameLayoutHeight: Int = 0

    init {
        val content = activity.findViewById<View>(android.R.id.content) as FrameLayout
        mChildOfContent = content.getChildAt(0)
        // The listener holds this instance, which keeps it alive even though assistActivity drops
        // its reference.
        mChildOfContent.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent(activity) }
        frameLayoutParams = mChildOfContent.layoutParams as FrameLayout.LayoutParams
    }

    private fun possiblyResizeChildOfContent(activity: Activity) {
        val usableHeightNow = computeUsableHeight()
        Log.e("AndroidBug549", "usableHeightNow = $usableHeightNow")
        Log.e("AndroidBug549", "usableHeightPrevious = $usableHeightPrevious")
        Log.e("AndroidBug549", "frameLayoutHeight = $frameLayoutHeight")
        Log.e("AndroidBug549", "frameLayoutParams.height = ${frameLayoutParams.height}")
        // Acting only on a change stops the requestLayout below from retriggering this listener in
        // an endless loop.
        if (usableHeightNow != usableHeightPrevious) {
            val displayHeight = mChildOfContent.rootView.height
            Log.e("AndroidBug549", "usableHeightSansKeyboard = $displayHeight")
            val heightDifference = displayHeight - usableHeightNow
            Log.e("AndroidBug549", "heightDifference = $heightDifference")
            // Example: root 2000 and usable 1200 give a gap of 800, above 500, so the keyboard
            // branch sets the height to 1200.
            if (heightDifference > displayHeight / 4) {
                // keyboard probably just became visible 有键盘显示时
                frameLayoutHeight = frameLayoutParams.height
                // In immersive mode, when supported, the status bar height is added back on top of
                // the visible height.
                val height = (displayHeight - heightDifference
                        + if (isImmersive && H5StatusBarUtils.isSupport())
                    H5StatusBarUtils.getStatusBarHeight(activity)
                else
                    0)
                Log.e("AndroidBug549", "setting height = $height")
                frameLayoutParams.height = height
            } else {
                // keyboard probably just became hidden 没有键盘显示时
                Log.e("AndroidBug549", "recover frameLayoutHeight = $frameLayoutHeight")
                // frameLayoutHeight stays 0 until the keyboard branch has run once, so hide-like
                // passes before that leave the original params untouched.
                if (frameLayoutHeight != 0)
                    frameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            mChildOfContent.requestLayout() //请求重新布局
            usableHeightPrevious = usableHeightNow
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        mChildOfContent.getWindowVisibleDisplayFrame(r)
        // Height of the window area not covered by system bars or the keyboard.
        return r.bottom - r.top
    }

    companion object {
        fun assistActivity(activity: Activity, isImmersive: Boolean) {
            AndroidBug5497Workaround(activity, isImmersive)
        }
    }

}
