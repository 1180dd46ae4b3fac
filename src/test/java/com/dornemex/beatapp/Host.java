package com.dornemex.beatapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.dornemex.beatapp.services.PushHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What Android and the push service do in the tests, beyond what Robolectric does by itself.
 */
final class Host {
    private Host() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app's process ends and Android creates App again: the saved settings stay, the memory
     * (the singletons, cleared by resetApp, and the libraries' own) goes.
     */
    static void restartApp(AppTestBase test) throws Exception {
        AppTestBase.idle();
        test.resetApp();
        app().onCreate();
    }

    /** The service a receiver started, which Robolectric records and Android would run. */
    static Intent nextStartedService(Class<? extends Service> service) {
        Intent started;
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(service.getName())) {
                return started;
            }
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    /**
     * The push service delivers a message with the campaign to the app's receiver; Android runs
     * the service that the receiver starts.
     */
    static void push(String campaignAnswer) {
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("get_campaign_response", campaignAnswer));
        AppTestBase.idle();
        Intent started = nextStartedService(PushHandler.class);
        Robolectric.buildIntentService(PushHandler.class, started).create().handleIntent().destroy();
    }

    /** What the backend hands the push service for a campaign: its get_campaign answer. */
    static String campaignAnswer(long campaignID) throws Exception {
        return post("/get_campaign", "campaign_id=" + campaignID);
    }

    /** A campaign of the backend's Wi-Fi spot 11 (content 103, coupon loyalty 203). */
    static String wifiCampaignAnswer() throws Exception {
        JsonObject wifi = JsonParser.parseString(post("/wifis", "app_bundle=com.bleesk.likit"))
                .getAsJsonObject().getAsJsonArray("wifis").get(0).getAsJsonObject();
        JsonObject answer = new JsonObject();
        answer.addProperty("campaign_id", 302);
        answer.addProperty("spot_type", "wifi");
        answer.add("spot", wifi);
        return answer.toString();
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppTestBase.backendUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
