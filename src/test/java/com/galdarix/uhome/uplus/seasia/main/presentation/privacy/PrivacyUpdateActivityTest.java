/*
 * Tests PrivacyUpdateActivity under a plain Application: storage is initialised by hand and
 * MainRepository is given a result in which both agreements changed. The activity shows the
 * privacy dialog first; its link starts WebPrivateActivity with the agreement URL, which
 * CloudRule's server answers with HTML. Agreeing stores p2 and brings up the user-agreement
 * dialog; agreeing there stores u2, sets the agreement label and finishes the activity.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.main.domain.privacy.PrivacyVersionInfo;
import com.galdarix.uhome.uplus.seasia.main.domain.privacy.PrivacyVersionInfoResult;
import com.galdarix.uhome.uplus.seasia.main.domain.source.MainRepository;
import com.galdarix.uhome.uplus.seasia.main.presentation.webview.WebPrivateActivity;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.cloud.CloudRule;

/**
 * Re-consent when both agreements changed: the privacy dialog, its link to the agreement's page
 * (which the resource server serves), then the user agreement; each accepted version is stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyUpdateActivityTest {
    /**
     * Provides the server that answers the agreement page fetched below.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * The resign content embeds the version, so each dialog's text shows which agreement it is
     * for; for example "p2" gives "changed p2".
     */
    private static PrivacyVersionInfo info(String version) {
        PrivacyVersionInfo info = new PrivacyVersionInfo();
        info.setVersion(version);
        info.setResignContent("changed " + version);
        return info;
    }

    @Test
    public void bothChangedAgreementsAreAgreedInTurn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A plain Application starts no storage, and the accepted versions are read back through
        // CommonUtil from this storage, so it is initialised first.
        UpStorageInjection.INSTANCE.initialize(app, "_UPLUS_APP_COMMON_STORAGE_", false);
        PrivacyVersionInfoResult result = new PrivacyVersionInfoResult();
        result.setPrivacyAgreement(info("p2"));
        result.setUserAgreement(info("u2"));
        // Set before the activity is built, because the dialogs shown in setup come from this
        // result.
        MainRepository.getInstance().setPrivacyVersionInfoResult(result);

        PrivacyUpdateActivity activity = Robolectric.buildActivity(PrivacyUpdateActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertEquals("changed p2", ((TextView) privacy.findViewById(R.id.txt_content)).getText().toString());
        TextView link = privacy.findViewById(R.id.txt_privacy);
        assertTrue(link.getText().toString().endsWith("Privacy Policy"));
        ((Spanned) link.getText()).getSpans(0, link.getText().length(), ClickableSpan.class)[0].onClick(link);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebPrivateActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(CommonUtil.getPrivacyAgreementUrl(), web.getStringExtra("url"));
        // A real HTTP request shows the URL the link passes is served with status 200 as HTML.
        HttpURLConnection page = (HttpURLConnection) new URL(web.getStringExtra("url")).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));

        privacy.findViewById(R.id.chk_privacy).performClick();
        privacy.findViewById(R.id.main_agree).performClick();
        assertEquals("p2", CommonUtil.getPrivacyAgreementVersion());

        // After the privacy agreement is accepted, the latest dialog is the user-agreement one.
        Dialog user = ShadowDialog.getLatestDialog();
        assertEquals("changed u2", ((TextView) user.findViewById(R.id.txt_content)).getText().toString());
        user.findViewById(R.id.chk_privacy).performClick();
        user.findViewById(R.id.main_agree).performClick();
        assertEquals("u2", CommonUtil.getUserAgreementVersion());
        assertTrue(CommonUtil.getAgreementLabel());
        // With both agreements accepted there is nothing left to ask, so the activity is
        // finishing.
        assertTrue(activity.isFinishing());
    }
}
