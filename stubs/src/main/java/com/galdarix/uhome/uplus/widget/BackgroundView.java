/*
 * Stand-in for the code scanner library the app embeds (camera driver and QR decoder, not served by
 * any registry): the dimmed mask around the square
 * scanning aperture (side and top edge given by the aperture view).
 */
package com.galdarix.uhome.uplus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BackgroundView extends View {
    private final Paint paint = new Paint();
    private int apertureSide;
    private int apertureAcme;

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99000000);
    }

    public void setApertureSide(int apertureSide) {
        this.apertureSide = apertureSide;
    }

    public void setApertureAcme(int apertureAcme) {
        this.apertureAcme = apertureAcme;
    }

    public void draw() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int side = Math.min(apertureSide, width);
        int left = (width - side) / 2;
        int bottom = Math.min(apertureAcme + side, height);
        canvas.drawRect(0, 0, width, apertureAcme, paint);
        canvas.drawRect(0, apertureAcme, left, bottom, paint);
        canvas.drawRect(left + side, apertureAcme, width, bottom, paint);
        canvas.drawRect(0, bottom, width, height, paint);
    }
}
