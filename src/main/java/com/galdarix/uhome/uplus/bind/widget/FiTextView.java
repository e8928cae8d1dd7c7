/*
 * A TextView that turns off the font's standard ligatures before it draws, so character pairs that
 * would normally merge render as separate glyphs.
 */
package com.galdarix.uhome.uplus.bind.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FiTextView  extends AppCompatTextView {
    public FiTextView(Context context) {
        super(context);
    }

    public FiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FiTextView(Context context, AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
    }



    /**
     * The setting is applied to the paint before super.onDraw, so the text drawn in that same pass
     * already uses it.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        //删除掉连体字
       getPaint().setFontFeatureSettings("'liga' off");
        super.onDraw(canvas);
    }
}
