/*
 * Entry screen that the WeChat SDK delivers its replies to. It passes the launching intent to the
 * SDK with itself as handler and then closes at once.
 */
package com.renmenix.easyringv3.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    // The chat app opens this screen with its reply; nothing in the app asks it to sign in, so the
    // reply is handed to the SDK and the screen closes.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false).handleIntent(getIntent(), this);
        finish();
    }

    /**
     * Requests and responses from the SDK are both ignored, so handling the intent has no further
     * effect.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
    }
}
