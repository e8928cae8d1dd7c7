/*
 * A clickable span for the consent texts that opens one of two agreement pages in
 * WebPrivateActivity. The span's type picks the URL and title, and the draw state keeps the span's
 * link styling but turns the underline off.
 */
package com.galdarix.uhome.uplus.seasia.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.main.presentation.webview.WebPrivateActivity;

/**
 * A link in the consent texts, drawn without underline: type 0 opens the user agreement, type 1
 * the privacy agreement, in WebPrivateActivity.
 */
public class NoUnderlineClickableSpan extends ClickableSpan {

    /**
     * Only TYPE_PRIVACY_AGREEMENT is tested in onClick, so any other value, e.g. 5, behaves as
     * TYPE_USER_AGREEMENT.
     */
    public static final int TYPE_USER_AGREEMENT = 0;
    public static final int TYPE_PRIVACY_AGREEMENT = 1;

    private final int type;

    public NoUnderlineClickableSpan(int type) {
        this.type = type;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // The view's context both starts the page and resolves the fallback string resources.
        Context context = widget.getContext();
        String url;
        String title;
        if (type == TYPE_PRIVACY_AGREEMENT) {
            url = CommonUtil.getPrivacyAgreementUrl();
            // The localised text under the key is used, with the bundled string resource handed
            // over as its default text.
            title = CommonUtil.localization("login_privacy4", context.getString(R.string.main_login_privacy4));
        } else {
            url = CommonUtil.getUserAgreementUrl();
            title = CommonUtil.localization("login_privacy2", context.getString(R.string.main_login_privacy2));
        }
        Intent intent = new Intent(context, WebPrivateActivity.class);
        // WebPrivateActivity receives the page under the "url" and "title" extras, so these keys
        // must match what it reads.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super applies the standard link colour and underline first, and the later
        // setUnderlineText(false) then overrides only the underline.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
