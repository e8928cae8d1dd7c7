/*
 * A ProgressBar that works as a ProgressView. Start makes it visible, each progress value goes
 * straight to setProgress, and end sets it GONE so it takes no layout space. getView returns the
 * bar itself, and the isIndeterminate and getVisibility overrides pass the interface calls on to
 * ProgressBar.
 */
package com.galdarix.uhome.uplus.lite.hainer.view.progress

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar

/**
 * 进度条
 */
class HainerProgress : ProgressView, ProgressBar {
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun progressStart() {
        setVisibility(View.VISIBLE)
    }

    override fun progress(progress: Int) {
        setProgress(progress)
    }

    override fun progressEnd() {
        setVisibility(View.GONE)
    }

    override fun isIndeterminate(): Boolean {
        return super.isIndeterminate()
    }

    override fun getVisibility(): Int {
        return super.getVisibility()
    }

    override fun getView(): View {
        return this
    }

}
