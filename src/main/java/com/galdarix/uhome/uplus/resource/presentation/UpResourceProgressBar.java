package com.galdarix.uhome.uplus.resource.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The horizontal download progress bar (0 to 100) of the download screens.
 */
public class UpResourceProgressBar extends ProgressBar {

    public UpResourceProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
