/*
 * Handles broadcasts from the push SDK, branching on the integer "action" extra: 10001 carries a
 * payload and 10002 a client id. A payload is acknowledged through PushManager and parsed as a
 * JSON list of TuiData, and the first entry decides the outcome. A "force_login" type goes to
 * TastManager. Any other type is rebroadcast as "action_payload" and opens HomeActivity, updating
 * it first when its static instance is live. A client id is stored in SharePreferenceUtils and
 * broadcast as "action_clientid" only when it differs from the stored one.
 */
package com.fenvemex.skybo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.fenvemex.skybo.activity.HomeActivity;
import com.fenvemex.skybo.data.TuiData;
import com.fenvemex.skybo.utils.SharePreferenceUtils;
import com.fenvemex.skybo.utils.TastManager;

import java.util.List;

/**
 * 继承自BroadcastReceiver
 *<p/>
 */
public class PushDemoReceiver extends BroadcastReceiver {
    public static StringBuilder payloadData = new StringBuilder();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
            case 10001:    // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
                if (payload != null) {
                    // No charset is given, so the bytes are decoded with the platform default.
                    String data = new String(payload);
                    Gson gson = new Gson();
                    List<TuiData> retList = null;
                    TuiData item = null;
                    // Any parse failure, such as input that is not a JSON array, is swallowed and
                    // leaves item null, as does an empty list, so the message is then dropped
                    // without a trace.
                    try {
                        retList = gson.fromJson(data, new TypeToken<List<TuiData>>() {
                        }.getType());
                        if (retList!=null&&retList.size()>0){
                            item = retList.get(0);
                        }
                    } catch (Exception e) {
                    }
                    if (item != null) {
                        // A force_login message never reaches the broadcast or the activity start
                        // below: it returns in every case, and does nothing at all when no
                        // HomeActivity instance exists.
                        if (!TextUtils.isEmpty(item.getMsgType())&&"force_login".equals(item.getMsgType())) {
                            if (HomeActivity.instance!=null){
                                if (1 == item.getIsNotify()) {
                                    TastManager.getInstance().distributeTransparent(context);
                                } else {
                                    TastManager.getInstance().distributeNotify(context);
                                }
                            }
                            return;
                        }
                        context.sendBroadcast(new Intent("action_payload").putExtra("data", data));
                        Intent i = new Intent(context, HomeActivity.class);
                        // The receiver's context is not an activity, so starting an activity from
                        // it needs a new task.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (HomeActivity.instance != null) {
                            // Only type "99" pushes the url into the live HomeActivity; the count
                            // refresh and the activity start happen for every type.
                            if ("99".equals(item.getMsgType())) {
                                HomeActivity.instance.upDataUrl(item.getUrl());
                            }
                            HomeActivity.instance.refleshCount();
                            context.startActivity(i);

                        } else {
                            if (HomeActivity.instance == null) {
                                // With no live instance the url travels as the "url" extra instead
                                // of through upDataUrl.
                                i.putExtra("url", item.getUrl());
                                context.startActivity(i);
                            }
                        }
                    }
                }

                break;
            case 10002:
                String cid = bundle.getString("clientid");
                if (!TextUtils.isEmpty(cid)) {
                    String savedCid = SharePreferenceUtils.getInstance().getCid();
                    // Returning here skips both the save and the broadcast when the client id is
                    // unchanged.
                    if (!TextUtils.isEmpty(savedCid) && savedCid.equals(cid)) {
                        return;
                    }
                    SharePreferenceUtils.getInstance().saveCid(cid);
                    Intent i = new Intent("action_clientid");
                    i.putExtra("cid", cid);
                    context.sendBroadcast(i);
                }
                break;
            default:
                break;
        }
    }
}
