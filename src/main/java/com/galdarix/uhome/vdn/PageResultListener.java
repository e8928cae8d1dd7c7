package com.galdarix.uhome.vdn;

import android.os.Bundle;

/**
 * goToPageForResult 打开的页面关闭时回调，bundle 为页面设置的结果（未设置时为空 Bundle）。
 */
public interface PageResultListener {
    void onPageResult(Bundle bundle);
}
