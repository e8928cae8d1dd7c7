/*
 * Adds gaps between grid items so that columns are evenly spaced with no outer margin. The
 * horizontal gaps are mirrored for right-to-left layouts, and row spacing goes under every row
 * before the last counted one.
 */
package com.galdarix.uhome.uplus.bind.presentation.asiahome

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galdarix.uhome.uplus.bind.util.isLayoutDirectionRTL

internal class DiscoverySpacingItemDecoration: RecyclerView.ItemDecoration {
    private var spanCount = 0 // 列数
    private var spanRows = 0  // 行数
    private var countSpacing = 0 // 列之间（左右）的间距
    private var rowsSpacing = 0 // 行之间（上下）的间距

    constructor(spanCount: Int, spanRows: Int, countSpacing: Int, rowsSpacing: Int) {
        this.spanCount = spanCount
        this.spanRows = spanRows
        this.countSpacing = countSpacing
        this.rowsSpacing = rowsSpacing
    }

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val childPosition = parent.getChildAdapterPosition(view)
        // 没有显示到屏幕上的item不进行设置
        if (childPosition < 0) return
            //每一个显示到屏幕上的item的左右间距
            val paddingLeft = countSpacing * (childPosition % spanCount) / spanCount
            // Each neighbouring pair splits countSpacing between them. With 2 columns and 20 px,
            // position 0 gets 0 left and 10 right, and position 1 gets 10 left and 0 right, so the
            // gap between them totals 20.
            val paddingRight =
                countSpacing - (childPosition % spanCount + 1) * countSpacing / spanCount
            val row = childPosition / spanCount + 1
            if (isLayoutDirectionRTL()) { // rtl语言
                outRect.right = paddingLeft
                outRect.left = paddingRight

            } else { // ltr语言
                outRect.left = paddingLeft
                outRect.right = paddingRight

            }
            // Rows are counted from 1, so row spanRows and any later row get no bottom gap.
            if (row < spanRows) {
                outRect.bottom = rowsSpacing
            } else {
                outRect.bottom = 0
            }
    }

}
