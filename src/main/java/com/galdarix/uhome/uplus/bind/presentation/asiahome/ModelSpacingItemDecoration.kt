package com.galdarix.uhome.uplus.bind.presentation.asiahome

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galdarix.uhome.uplus.bind.util.isLayoutDirectionRTL

/**
 * Spacing of a category's model grid: columnSpacing between the columns (split so every column
 * keeps the same width) and rowSpacing above every row but the first.
 */
class ModelSpacingItemDecoration(
    private val spanCount: Int, // 列数
    private val rowSpacing: Int, // 行之间（上下）的间距
    private val columnSpacing: Int // 列之间（左右）的间距
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val childPosition = parent.getChildAdapterPosition(view)
        if (childPosition < 0 || spanCount <= 0) return
        val column = childPosition % spanCount
        val leading = columnSpacing * column / spanCount
        val trailing = columnSpacing - (column + 1) * columnSpacing / spanCount
        if (isLayoutDirectionRTL()) {
            outRect.right = leading
            outRect.left = trailing
        } else {
            outRect.left = leading
            outRect.right = trailing
        }
        outRect.top = if (childPosition >= spanCount) rowSpacing else 0
    }
}
