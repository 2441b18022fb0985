/*
 * Wraps the WeChat Open SDK for calls coming from JavaScript through EgretConstant.callNative.
 * initWx stores the Context, and registerApp then creates the shared wxApi. login, share and pay
 * requests all go through wxApi and need it first. Their results come back through the wxapi entry
 * activities, which pass their intents to handleIntent. Image sharing runs on a background thread
 * because it does network or bitmap work.
 */
package com.galsanor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class WXConstant {
    public static IWXAPI wxApi;
    public static Context context;
    public static EgretNativeAndroid nativeAndroid;

    public static void initWx(Context pContext, EgretNativeAndroid pNativeAndroid) {
        context = pContext;
        nativeAndroid = pNativeAndroid;
    }


    /**
     * Needs registerApp to have created wxApi; the SDK then calls the handler's onReq or onResp
     * for this intent.
     */
    public static void handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
        wxApi.handleIntent(intent,eventHandler);
    }


    /**
     * Set before the API is created, so only the first appId ever takes effect. Later calls return
     * at once, even with a different appId.
     */
    private static Boolean isRegister = false;
    public static void registerApp(JSONObject jsonObject) {
        if (isRegister)
            return;
        isRegister = true;
        Log.i("egret", "registerApp");
        String appId = jsonObject.getString("appId");
        // The Context must already be stored by initWx, since createWXAPI receives it here.
        wxApi = WXAPIFactory.createWXAPI(context, appId ,false);
        wxApi.registerApp(appId);
    }


    public static void login(JSONObject jsonObject) {
        Log.i("egret", "login");
        boolean isInstall = wxApi.isWXAppInstalled();
        if(isInstall){
            // The signed-in user's code is not returned here. It arrives later in
            // WXEntryActivity.onResp as a SendAuth.Resp.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login";
            wxApi.sendReq(req);
        }else{
            Log.i("WXConstant", "没有安装微信");
        }

    }
    public static void shareUrl(JSONObject jsonObject){
        // The fields are read on the calling thread and captured as finals for the worker thread
        // below.
        final String url = jsonObject.getString("url");
        final String title = jsonObject.getString("title");
        final String desc = jsonObject.getString("desc");
        final String imagePath = jsonObject.getString("imagePath");
        // Runs off the calling thread because loadRemoteImage does blocking network I/O.
        new Thread() {
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = desc;
                // If the download or decoding fails, thumb is null and the message is sent without
                // a remote thumbnail.
                Bitmap thumb = loadRemoteImage(imagePath);
                msg.setThumbImage(thumb);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the request id, which the SDK echoes
                // back as the transaction in the response.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(req);
            }
        }.start();
    }

    public static void pay(JSONObject jsonObject) {
        Log.i("WXConstant", "PayReq");
        Log.i("WXConstant", jsonObject.toJSONString());
        PayReq req = new PayReq();
        // Each field is copied from a fixed JSON key; note the signature comes from "paySign".
        req.appId = jsonObject.getString("appid");
        req.partnerId = jsonObject.getString("partnerid");
        req.prepayId = jsonObject.getString("prepayid");
        req.packageValue = jsonObject.getString("package");
        req.nonceStr = jsonObject.getString("noncestr");
        // The timestamp is read as a number and sent to the SDK as its decimal string, for example
        // 1700000000 becomes "1700000000".
        Integer timeStamp = jsonObject.getInteger("timestamp");
        req.timeStamp = timeStamp.toString();
        req.sign = jsonObject.getString("paySign");

        wxApi.sendReq(req);
    }

    public static void shareWxImage(JSONObject jsonObject) {
        // Only "session" selects the chat scene; any other value selects the timeline.
        final String scene = jsonObject.getString("scene");// "session","timeline"
        final String base64Str = jsonObject.getString("imageData");// data:image/png;base64,iVBORw0KGgoAAAANSUhEU

        new Thread() {
            public void run() {
                byte[] decode = null;
                try {
                    decode = imageDecode();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If decoding failed or the data is no image, there is nothing to share.
                Bitmap src = decode == null ? null : BitmapFactory.decodeByteArray(decode, 0, decode.length);
                if (src == null)
                    return;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The source image is re-encoded as JPEG at quality 50 and decoded again, so the
                // shared bitmap is the compressed version.
                src.compress(Bitmap.CompressFormat.JPEG, 50, out);
                byte[] arr = out.toByteArray();

                Bitmap bmp = BitmapFactory.decodeByteArray(arr, 0, arr.length);

                WXImageObject imgObj = new WXImageObject(bmp);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                double width = bmp.getWidth();
                double height = bmp.getHeight();
                //thumb_width：缩略图宽度，thumb_height：缩略图高度（宽高比：width/height = thumb_width/thumb_height）
                int thumb_width = 180;
                // Keeps the aspect ratio at a fixed width of 180. For a 720×1280 image, the height
                // is 180/720×1280 = 320.
                int thumb_height = (int)(thumb_width/width*height);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumb_width, thumb_height, true);

                out = new ByteArrayOutputStream();
                // The thumbnail is also encoded as JPEG at quality 50, and those bytes become
                // msg.thumbData.
                thumbBmp.compress(Bitmap.CompressFormat.JPEG, 50, out);

                msg.thumbData = out.toByteArray();

                SendMessageToWX.Req req = new SendMessageToWX.Req();

                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                if ("session".equals(scene)) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                wxApi.sendReq(req);
            }

            //解码
            private byte[] imageDecode() {
                byte[] data = null;
                try {
                    // Takes the part after the first comma of a data URL.
                    // "data:image/png;base64,AAAA" yields "AAAA", while a string with no comma
                    // throws and the method returns null.
                    String imageStr = base64Str.split(",")[1];
                    data = Base64.decode(imageStr, Base64.DEFAULT);
                } catch (Exception e){
                    e.printStackTrace();
                }
                return data;
            }
        }.start();
    }

    /**
     * Blocking network download; call only off the main thread. Returns null when the URL is
     * malformed or the stream cannot be opened.
     */
    private static Bitmap loadRemoteImage(String imgUrl) {
        URL url = null;
        Bitmap bm = null;
        try {
            url = new URL(imgUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {

            InputStream is = url.openStream();
            // decodeStream returns null when the bytes are no image. An IOException after decoding
            // still returns the bitmap already decoded.
            bm = BitmapFactory.decodeStream(is);

            is.close();

        } catch (IOException e) {

            e.printStackTrace();

        }
        return bm;

    }


}
