/*
 * Receives WeChat Pay results through the shared IWXAPI, shows a toast for the outcome and closes.
 * Only ERR_OK sets the static Contants.wechatPaySuccess flag, which other code can read after this
 * activity finishes; nothing here resets it.
 */
package com.torverio.baabd.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.Contants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{

    private Context context = this;

    private void handleIntent(Intent intent)
    {
        BeautyApplication.getIWXAPI().handleIntent(intent, this);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
        ((TextView) findViewById(R.id.title)).setText("微信授权");

        handleIntent(getIntent());
    }

    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback when the activity is already
        // running.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Incoming requests are not handled; the activity just closes.
     */
    public void onReq(BaseReq req)
    {
        finish();
    }

    public void onResp(BaseResp resp)
    {
        System.out.println("RespType ==>> " + resp.getType());

        switch (resp.errCode)
        {
            case BaseResp.ErrCode.ERR_OK:
                Contants.wechatPaySuccess = true;
                Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                finish();
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(context, "支付已取消", Toast.LENGTH_SHORT).show();
                finish();
                break;

            // Denial and every error code not listed above fall through to the failure toast.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            default:
                Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }

    }
}
