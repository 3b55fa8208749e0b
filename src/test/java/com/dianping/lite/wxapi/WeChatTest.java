/*
 * Checks the share helper and the screen that receives WeChat's reply under Robolectric, where
 * WeChat isn't installed. The first test loads share thumbnails from the local server and falls
 * back to the icon when the image is missing. The second packs a reply the way the SDK's channel
 * does and delivers it both as a launch intent and as a new intent to an open screen, expecting
 * the screen to finish either way.
 */
package com.dianping.lite.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dianping.lite.monitor.WxHelper;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalApiServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    @Test
    public void aShareLoadsItsThumbnailFromTheServerOrFallsBackToTheIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalApiServer server = new LocalApiServer().start();
        try {
            WxHelper.init(app);
            // Robolectric has no WeChat package installed, so the check reports false and shows
            // the not-installed toast asserted next.
            assertFalse(WxHelper.isWxInstalled(app));
            assertEquals("您尚未安装微信", ShadowToast.getTextOfLatestToast());
            Bitmap thumb = WxHelper.loadBitmap(app, server.baseUrl() + "/images/shop.png");
            assertEquals(64, thumb.getWidth());
            // A path the server doesn't have yields the fallback icon, told apart here by its
            // 48-pixel width against the 64-pixel thumbnail.
            assertEquals(48, WxHelper.loadBitmap(app, server.baseUrl() + "/gone.png").getWidth());
            // No assertion follows, so the share passes as long as building the message with the
            // thumbnail URL throws nothing.
            WxHelper.shareLink("店铺", "好店", "https://m.example/shop", server.baseUrl() + "/images/shop.png", SendMessageToWX.Req.WXSceneSession, null);
        } finally {
            server.stop();
        }
    }

    @Test
    public void theEntryScreenHandlesWeChatsAnswerAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // send returns true once the packed reply goes to the app's own package, and Robolectric
        // records the resulting activity start that the next line takes.
        assertTrue(MMessageActV2.send(app, args));
        // WeChat sends its answer with its token, the way the SDK's channel packs a message.
        Intent answer = shadowOf(app).getNextStartedActivity().putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());

        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(screen.isFinishing());

        // A screen that is open already hears the answer that its new intent brings.
        org.robolectric.android.controller.ActivityController<WXEntryActivity> open =
                Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)).setup();
        assertFalse(open.get().isFinishing());
        open.newIntent(answer);
        assertTrue(open.get().isFinishing());
    }
}
