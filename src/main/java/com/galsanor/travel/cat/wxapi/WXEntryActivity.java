/*
 * Receives the result of a WeChat login or share request and forwards it to JavaScript. The SDK
 * starts this activity. onCreate hands its intent to WXConstant.handleIntent, which calls onResp.
 * onResp gathers the response fields into a JSON object, adds the login code on success, closes
 * the activity and calls "onWxResp".
 */
package com.galsanor.travel.cat.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.galsanor.EgretConstant;
import com.galsanor.WXConstant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on WXConstant.registerApp having run earlier in the process, because handleIntent
        // uses the shared wxApi.
        WXConstant.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("WXConstant","errStr:"+baseResp.errStr);
        Log.i("WXConstant","transaction:"+baseResp.transaction);
        Log.i("WXConstant","openId:"+baseResp.openId);
        JSONObject data = new JSONObject();
        data.put("errStr",baseResp.errStr);
        data.put("transaction",baseResp.transaction);
        data.put("openId",baseResp.openId);
        data.put("errCode",baseResp.errCode);
        // type is the SDK's numeric response type, which lets JavaScript tell a login result from
        // a share result.
        data.put("type",baseResp.getType());
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.i("WXConstant","onResp OK");
                // 登录授权成功时把 code 一并传给 JS
                if (baseResp instanceof SendAuth.Resp) {
                    SendAuth.Resp resp = ((SendAuth.Resp) baseResp);
                    String code = resp.code;
                    Log.i("WXConstant","onResp code received");
                    data.put("code",code);
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.i("WXConstant","onResp ERR_AUTH_DENIED");
                break;
            // Denial, cancellation and other codes only log here; JavaScript reads the outcome
            // from errCode.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.i("WXConstant","onResp ERR_USER_CANCEL ");
                break;
            default:
                Log.i("WXConstant","onResp default errCode " + baseResp.errCode);
                break;
        }
        // The activity closes whatever the result, and the callback is sent just after.
        finish();
        EgretConstant.callJS("onWxResp",data.toJSONString());
    }
}
