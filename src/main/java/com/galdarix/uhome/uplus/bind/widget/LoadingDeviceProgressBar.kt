/*
 * Draws a horizontal progress bar as two rounded rectangles: a full-size track, then a
 * brand-colored fill whose length is progress percent of the view width. setProgress and setRtl
 * only store their value and invalidate, so onDraw recomputes both rectangles from the current
 * size each time it draws. With setRtl(true), the fill grows from the right edge instead of the
 * left.
 */
package com.galdarix.uhome.uplus.bind.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.galdarix.uhome.uplus.bind.R

class LoadingDeviceProgressBar : View {
    private val rectFLoad = RectF()
    private val rectFUnLoad = RectF()
    /**
     * The value is treated as a percentage from 0 to 100 and is not clamped here.
     */
    private var progress = 0
    private var paint = Paint()
    private var paintUnloaded = Paint()
    /**
     * Both rectangles use this fixed 45px corner radius, whatever the view height.
     */
    private var cornerRadius = 45f

    /**
     * Only the two-argument constructor, the one used by layout inflation, is declared.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private var isRtl = false

    private fun init() {
        paint = Paint()
        paint.color = resources.getColor(R.color.fills_brand_primary)
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 4f
        paint.strokeCap = Paint.Cap.ROUND
        paint.isAntiAlias = true
        paintUnloaded = Paint()
        paintUnloaded.color = resources.getColor(R.color.fills_default_secondary)
        paintUnloaded.style = Paint.Style.FILL
        paintUnloaded.strokeCap = Paint.Cap.ROUND
        paintUnloaded.isAntiAlias = true
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val viewWidth = width
        val viewHeight = height
        // 绘制未加载部分的进度条
        rectFUnLoad[0f, 0f, viewWidth.toFloat()] = viewHeight.toFloat()
        // The track is drawn first, so the fill painted after it lies on top.
        canvas.drawRoundRect(rectFUnLoad, cornerRadius, cornerRadius, paintUnloaded)
        // 绘制进度条
        if (isRtl) {
            // 从右到左绘制进度条
            rectFLoad[viewWidth * (1 - progress.toFloat() / 100), 0f, viewWidth.toFloat()] = viewHeight.toFloat()
            // The indexed assignment above calls RectF.set(left, top, right, bottom). With width
            // 200 and progress 30, left is 200 × 0.7 = 140, so the fill spans 140 to 200.
            canvas.drawRoundRect(rectFLoad, cornerRadius, cornerRadius, paint)
        } else {
            // 从左到右绘制进度条
            rectFLoad[0f, 0f, viewWidth * (progress.toFloat() / 100)] = viewHeight.toFloat()
            // With width 200 and progress 30, right is 60, so the fill spans 0 to 60. At progress
            // 0, the rectangle has zero width.
            canvas.drawRoundRect(rectFLoad, cornerRadius, cornerRadius, paint)
        }
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        // invalidate schedules a redraw, and onDraw picks up the new value.
        invalidate()
    }

    // 设置是否为从右到左的方向
    fun setRtl(isRtl: Boolean) {
        this.isRtl = isRtl
        invalidate()
    }
}
