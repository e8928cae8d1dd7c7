package com.galdarix.uhome.uplus.page.trace.processor.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Page views of the scene store: every scene's detail page has one page key, the scene's id goes
 * into the view's extended info beside the query's parameters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SceneStoreUrlProcessorTest {

    @Test
    public void detailPagesOfScenesShareOneKeyAndTheSceneIdIsRecorded() throws Exception {
        SceneStoreUrlProcessor processor = new SceneStoreUrlProcessor();
        String url = "https://scene.example/store/index.html?from=home#/detail/8812";

        assertTrue(processor.isNeedProcess(url));
        assertEquals("scene.example/store/index.html#/detail", processor.processStaticUrl(url));
        assertEquals("scene.example/store/index.html#/detail",
                processor.processStaticUrl("https://scene.example/store/index.html#/detail/17"));
        JSONObject info = new JSONObject(processor.processExtendInfo(url, "{\"tab\":\"all\"}"));
        assertEquals("8812", info.getString("scene_id"));
        assertEquals("home", info.getString("from"));
        assertEquals("all", info.getString("tab"));
    }
}
