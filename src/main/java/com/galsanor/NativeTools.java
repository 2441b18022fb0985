/*
 * Holds device actions that JavaScript reaches through EgretConstant.callNative. Each action takes
 * the message JSON: opening URLs or app schemes, writing and reading the clipboard, and reporting
 * the app version. init must store the Context first, because every method reads the static
 * context. Results go back to JavaScript through EgretConstant.callJS under fixed callback names.
 */
package com.galsanor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class NativeTools {
    public static Context context;
    public static EgretNativeAndroid nativeAndroid;
    public static TextView loadingTv;

    /**
     * Must run before any other method here. Every action reads context, and a null value fails on
     * first use.
     */
    public static void init(Context pContext,EgretNativeAndroid pNativeAndroid){
        context = pContext;
        nativeAndroid = pNativeAndroid;
    }

    public static void openUrl(JSONObject json) {
        String url = json.getString("url");
        // The view intent is resolved by whatever app handles the URL's scheme. The JSON must
        // carry a "url" key.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void copy(JSONObject json) {
        String content = json.getString("content");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is empty; only the text under "content" is placed on the clipboard.
        ClipData clip = ClipData.newPlainText("", content);
        clipboard.setPrimaryClip(clip);
    }

    public static void openWeixin(JSONObject json) {
        try {
            String urlStr = json.getString("urlStr");
            Uri uri;
            // If "urlStr" is absent, a default scheme URI is used. When no installed app handles
            // the URI, startActivity throws and the catch shows a toast instead.
            if (urlStr == null) {
                uri = Uri.parse("weixin://");
            } else{
                uri = Uri.parse(urlStr);
            }
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            context.startActivity(it);

        } catch (Exception e) {
            Toast.makeText(context, "无法跳转到微信，请检查您是否安装了微信！", Toast.LENGTH_SHORT).show();
        }

    }
    public static void openQQ(JSONObject json) {
        try {
            String urlStr = json.getString("urlStr");
            Uri uri;
            // Same fallback rule as openWeixin, with its own default scheme.
            if (urlStr == null) {
                uri = Uri.parse("mqqwpa://");
            } else{
                uri = Uri.parse(urlStr);
            }
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            context.startActivity(it);

        } catch (Exception e) {
            Toast.makeText(context, "无法跳转到QQ，请检查您是否安装了QQ！", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openZhifubao(JSONObject json) {
        try {
            String urlStr = json.getString("urlStr");
            Uri uri;
            // Same fallback rule as openWeixin, with its own default scheme.
            if (urlStr == null) {
                uri = Uri.parse("alipayqr://platformapi/startapp");
            } else{
                uri = Uri.parse(urlStr);
            }
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            context.startActivity(it);

        } catch (Exception e) {
            Toast.makeText(context, "无法跳转到支付宝，请检查您是否安装了支付宝！", Toast.LENGTH_SHORT).show();
        }
    }

    public static void getCopy(JSONObject json) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Only the first clip item is read. An empty clipboard sends nothing, so JavaScript
        // receives no onGetCopy callback in that case.
        if (clip != null && clip.getItemCount() > 0) {
            // Non-text clips such as URIs or intents are sent as their text form.
            CharSequence text = clip.getItemAt(0).coerceToText(context);
            String copyStringNative = text.toString();
            Log.i("egret", "copyStringNative:" + copyStringNative);
            // Builds a payload such as {"copyString":"abc"} for the onGetCopy callback.
            JSONObject data = new JSONObject();
            data.put("copyString",copyStringNative);
            String dataStr = data.toJSONString();
            EgretConstant.callJS("onGetCopy",dataStr);
        }
    }

    public static void appUpdate(JSONObject json) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            // Sends the raw versionName string, not a JSON object as getCopy does.
            EgretConstant.callJS("onAppUpdate",version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
