/*
 * Receives a WeChat payment result and reports it to JavaScript. The SDK starts this activity, and
 * onCreate routes the intent through WXConstant.handleIntent to onResp. onResp closes the activity
 * after sending {"type":"payCallBack","errCode":n} on the shared "onWxResp" channel.
 */
package com.galsanor.travel.cat.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.galsanor.EgretConstant;
import com.galsanor.WXConstant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXConstant.handleIntent(getIntent(), this);
    }
	
	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		PayResp rep = (PayResp)resp;
        JSONObject data = new JSONObject();
        // Here type is the string "payCallBack", while WXEntryActivity sends a numeric type on the
        // same callback.
        data.put("type","payCallBack");
        data.put("errCode",rep.errCode);
		EgretConstant.callJS("onWxResp", data.toJSONString());
		this.finish();
	}
}
