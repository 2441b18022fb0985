/*
 * Lets the JavaScript side of the Egret native runtime call static Java methods by name, and lets
 * Java send strings back. init stores the runtime in the shared static field and registers the
 * "callNative" interface. Each incoming message is a JSON string whose "clazz" and "method" keys
 * select the method to invoke. callJS pushes data back through the same runtime, so init must run
 * first.
 */
package com.galsanor;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretConstant {
    public static EgretNativeAndroid nativeAndroid;
    public static void init(EgretNativeAndroid nativeAndroid) {
        EgretConstant.nativeAndroid = nativeAndroid;
        // Every message JavaScript sends under the name "callNative" arrives here and is handed to
        // callNative unchanged.
        nativeAndroid.setExternalInterface("callNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                callNative(message);
            }
        });
    }

    public static void callNative(String info) {
        Log.i("egret", info);
        JSONObject jsonObject = JSONObject.parseObject(info);
        String className = jsonObject.getString("clazz");
        String methodName = jsonObject.getString("method");
        // The prefix is "com.galsanor.", so classes in subpackages also pass, for example
        // "com.galsanor.travel.cat.wxapi.WXEntryActivity".
        String packagePrefix = EgretConstant.class.getPackage().getName() + ".";
        if (className == null || methodName == null || !className.startsWith(packagePrefix)) {
            Log.w("egret", "callNative rejected: " + className + "." + methodName);
            return;
        }
        try {
            Class clazz = Class.forName(className);
            Log.i("egret", clazz.toString());
            // getMethod only finds public methods whose single parameter is a JSONObject. A
            // missing match throws NoSuchMethodException, which is caught below.
            Method method = clazz.getMethod(methodName, JSONObject.class);
            // getMethod can return an inherited method, so the declaring class is checked again
            // here, beyond the requested class name.
            if (!Modifier.isStatic(method.getModifiers())
                    || !method.getDeclaringClass().getName().startsWith(packagePrefix)) {
                Log.w("egret", "callNative rejected: " + className + "." + methodName);
                return;
            }
            method.invoke(null, jsonObject);// 静态方法不需要传入实例参数
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void callJS(String method, String data) {
        nativeAndroid.callExternalInterface(method, data);
    }
}
