/*
 * Drives WXConstant through the "callNative" callback and reads back what it sends to WeChat,
 * through the WeChat Open SDK. Each test first installs a package com.tencent.mm and registers app
 * wx1. Outgoing requests are rebuilt from the extras of the started intents; answers are sent back
 * through the SDK's MMessageActV2 channel to WXEntryActivity or WXPayEntryActivity, which must
 * pass them to the game as onWxResp. Native graphics mode makes Bitmap encode and decode real
 * pixels, so image sizes can be checked.
 */
package com.galsanor.travel.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.galsanor.travel.cat.wxapi.WXEntryActivity;
import com.galsanor.travel.cat.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** WeChat is not here: a package com.tencent.mm stands in for it, and its answers are sent with the SDK. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WXConstantTest extends GameTest {
    /**
     * Every message carries appId wx1 and ends open at the method, like TOOLS in NativeToolsTest.
     */
    private static final String WX = "{\"clazz\":\"com.galsanor.WXConstant\",\"appId\":\"wx1\",\"method\":";

    @Before
    public void registerWithWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.metaData = new Bundle();
        // The SDK reads these metadata entries from the installed package; the version is set to
        // this SDK's own Build.SDK_INT.
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        // Registration runs after the package is installed, so every test starts registered with
        // it.
        send(WX + "\"registerApp\"}");
    }

    /** The request that the app sent to WeChat; shares are sent from threads of their own. */
    private Bundle request() throws InterruptedException {
        // Polls up to 100 times with 50 ms pauses, about five seconds, then gives up with null.
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent.getExtras();
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 4x2 PNG; the quality 100 does not matter for PNG, which is lossless.
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap decode(byte[] data) {
        // Yields null when the bytes are not an image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Test
    public void loginAsksWeChatForTheUserInfoOnlyWhenWeChatIsThere() throws Exception {
        send(WX + "\"login\"}");
        SendAuth.Req req = new SendAuth.Req(request());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("wechat_sdk_login", req.state);

        // With the package gone, login must start nothing.
        shadowOf(activity.getPackageManager()).removePackage("com.tencent.mm");
        send(WX + "\"login\"}");
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void payHandsTheOrderToWeChat() throws Exception {
        // timestamp is a JSON number here but is expected back as the string "1700000000" in
        // PayReq.timeStamp.
        send(WX + "\"pay\",\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pre1\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n1\",\"timestamp\":1700000000,\"paySign\":\"s1\"}");
        PayReq req = new PayReq();
        req.fromBundle(request());
        assertEquals("wx1 p1 pre1 Sign=WXPay n1 1700000000 s1", String.join(" ", req.appId, req.partnerId,
                req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
    }

    @Test
    public void shareUrlSendsThePageWithItsDownloadedThumbnailOrWithoutOne() throws Exception {
        // The temp file's file: URI serves as imagePath, so the thumbnail is loaded from local
        // disk.
        File image = File.createTempFile("thumb", ".png");
        image.deleteOnExit();
        Files.write(image.toPath(), png());
        send(WX + "\"shareUrl\",\"url\":\"https://example.com/page\",\"title\":\"T\",\"desc\":\"D\",\"imagePath\":\""
                + image.toURI() + "\"}");
        SendMessageToWX.Req req = new SendMessageToWX.Req(request());
        assertEquals("https://example.com/page", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Scene 0 is the SDK's chat session scene, used when shareUrl names none.
        assertEquals("T D 0", req.message.title + " " + req.message.description + " " + req.scene);
        // Width 4 shows the thumbnail came from the PNG written above.
        assertEquals(4, decode(req.message.thumbData).getWidth());

        send(WX + "\"shareUrl\",\"url\":\"https://example.com/page\"}");
        // Without imagePath the page is still sent, with no thumbnail.
        assertNull(new SendMessageToWX.Req(request()).message.thumbData);
    }

    @Test
    public void shareWxImageSendsTheDataUrlsImageToTheChosenSceneAndNoImageWithoutCrashing() throws Exception {
        // NO_WRAP keeps the Base64 on one line, so the JSON string holds no line break.
        String dataUrl = "data:image/png;base64," + Base64.encodeToString(png(), Base64.NO_WRAP);
        send(WX + "\"shareWxImage\",\"scene\":\"session\",\"imageData\":\"" + dataUrl + "\"}");
        SendMessageToWX.Req req = new SendMessageToWX.Req(request());
        assertEquals(0, req.scene);
        Bitmap image = decode(((WXImageObject) req.message.mediaObject).imageData);
        assertEquals("4x2", image.getWidth() + "x" + image.getHeight());
        Bitmap thumb = decode(req.message.thumbData);
        // The 4x2 image yields a 180x90 thumbnail, keeping its 2:1 ratio.
        assertEquals("180x90", thumb.getWidth() + "x" + thumb.getHeight());

        Throwable[] crash = new Throwable[1];
        // Shares run on threads of their own, so a crash there would only reach this handler, not
        // the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // No imageData and data that is no image must each send nothing; otherwise request() below
        // would return one of their requests, with scene 0, instead of the third.
        send(WX + "\"shareWxImage\",\"scene\":\"session\"}");
        send(WX + "\"shareWxImage\",\"scene\":\"session\",\"imageData\":\"data:image/png;base64,AAAA\"}");
        send(WX + "\"shareWxImage\",\"imageData\":\"" + dataUrl + "\"}");
        // With no scene given, the image goes to scene 1, the SDK's timeline.
        assertEquals(1, new SendMessageToWX.Req(request()).scene);
        // The handler is cleared before the assertion so a failure does not leave it for later
        // tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }

    /** Sends WeChat's answer as WeChat does, and starts the entry activity with it; returns what the game got. */
    private JSONObject answer(BaseResp resp, Class<? extends Activity> entry) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = entry.getName();
        // The SDK channel checks this content and the token added below before an entry activity
        // accepts the answer.
        args.content = "weixin://sendresp?appid=wx1";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.send(activity, args);
        // The intent that send started is used to build the entry activity; setup runs its
        // onCreate, which is expected to hand the answer to the game.
        Robolectric.buildActivity(entry, shadowOf(activity.getApplication()).getNextStartedActivity()).setup();
        List<String> received = received();
        // Only the last delivery is read, so earlier answers in the same test do not interfere.
        String last = received.get(received.size() - 1);
        assertTrue(last, last.startsWith("onWxResp: "));
        return JSONObject.parseObject(last.substring("onWxResp: ".length()));
    }

    @Test
    public void weChatsLoginAnswerReachesTheGameWithTheCodeOnlyWhenGranted() {
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.code = "c1";
        JSONObject data = answer(granted, WXEntryActivity.class);
        // errCode 0 is the default of a new response, type 1 marks a SendAuth answer, and the code
        // passes through.
        assertEquals("0 1 c1", data.get("errCode") + " " + data.get("type") + " " + data.get("code"));

        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.code = "c2";
        data = answer(cancelled, WXEntryActivity.class);
        // On cancel errCode is -2, and the code set on the response must not reach the game.
        assertEquals("-2 1 null", data.get("errCode") + " " + data.get("type") + " " + data.get("code"));
    }

    @Test
    public void weChatsPayAnswerReachesTheGame() {
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        JSONObject data = answer(paid, WXPayEntryActivity.class);
        // The pay answer must carry exactly these two keys, with type as the string payCallBack.
        assertEquals("{\"errCode\":0,\"type\":\"payCallBack\"}", data.toJSONString());
    }
}
