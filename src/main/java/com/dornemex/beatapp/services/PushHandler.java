/*
 * Runs each push intent on a worker thread. It reloads the cached offline state, then passes a
 * campaign response found in the extras to APILogic when the push module is enabled.
 */
package com.dornemex.beatapp.services;

import android.app.IntentService;
import android.content.Intent;

import com.dornemex.beatapp.API.APIClient;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.logic.APILogic;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mustafaferhan.debuglog.DebugLog;

public class PushHandler extends IntentService {
    public PushHandler() {
        super("PushHandler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // These reads run before hasModule, so the module check uses the stored module list.
        Main.readOfflineContentsList();
        Main.readOfflineMyContentsList();
        Main.readOfflineLoyaltyPointsList();
        Main.readOfflineModules();
        Main.readOfflinePushToken();
        Main.readOfflineDevice();

        if(intent != null) {
            String responseText = intent.getStringExtra("get_campaign_response");
            DebugLog.i("Handling push notification - campaign: " + responseText);
            if(responseText != null && Main.hasModule(Main.BAP_MODULE_PUSH)) {
                // Parses the extra as JSON. getAsJsonObject throws if the text is not a JSON
                // object.
                JsonObject jsonResp = APIClient.shared().gson().fromJson(responseText, JsonElement.class).getAsJsonObject();
                APILogic.shared().getCampaignSuccess(jsonResp);
            }
        }

        // Reached on every path through this method, releasing the wake lock taken by
        // PushBroadcastReceiver.
        PushBroadcastReceiver.completeWakefulIntent(intent);
    }
}
