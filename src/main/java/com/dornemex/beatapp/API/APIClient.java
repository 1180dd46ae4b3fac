/*
 * Lazily builds and caches two objects behind one synchronized singleton: a Gson set up for the
 * backend's JSON, and a Retrofit service over the backend's endpoints. service() builds its
 * adapter with gson(), so requests and responses share the same field naming, date format and
 * content adapters. getBaseMap gives the form fields that calls start from. Every call is
 * asynchronous and answers through its Callback.
 */
package com.dornemex.beatapp.API;

import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.WLSConfig;
import com.dornemex.beatapp.interfaces.ContentDeserializer;
import com.dornemex.beatapp.interfaces.ContentExtDeserializer;
import com.dornemex.beatapp.interfaces.ContentSerializer;
import com.dornemex.beatapp.models.ContentExtModel;
import com.dornemex.beatapp.models.ContentModel;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

/**
 * Singleton that holds the Gson of the backend's JSON and the Retrofit service of its calls. The
 * backend's address is the API_BASE_URL setting.
 */
public class APIClient {
    /**
     * Created on the first shared() call and never cleared, so one client and its cached Gson and
     * service serve the whole process.
     */
    private static APIClient instance = null;

    private Gson _gson;
    private APIService _service;

    /**
     * Retrofit interface whose methods all return void and deliver their result to the Callback.
     * The POST methods send their map as urlencoded form fields.
     */
    public interface APIService {
        @FormUrlEncoded @POST("/add_loyalty_points")
        void addLoyaltyPoints(@FieldMap Map<String, String> params, Callback<JsonObject> callback);

        @FormUrlEncoded @POST("/beacons")
        void beacons(@FieldMap Map<String, String> params, Callback<JsonObject> callback);

        @FormUrlEncoded @POST("/geofences")
        void geofences(@FieldMap Map<String, String> params, Callback<JsonObject> callback);

        @FormUrlEncoded @POST("/get_campaign")
        void getCampaign(@FieldMap Map<String, String> params, Callback<JsonObject> callback);

        @FormUrlEncoded @POST("/register_device")
        void registerDevice(@FieldMap Map<String, String> params, Callback<JsonObject> callback);

        @FormUrlEncoded @POST("/save_stats")
        void saveStats(@FieldMap Map<String, String> params, Callback<JsonObject> callback);

        @FormUrlEncoded @POST("/wifis")
        void wifis(@FieldMap Map<String, String> params, Callback<JsonObject> callback);

        /**
         * Each map entry becomes one query parameter, with a Long value.
         */
        @GET("/user_beacons")
        void userBeacons(@QueryMap Map<String, Long> params, Callback<JsonObject> callback);

        @GET("/users")
        void users(Callback<JsonObject> callback);

        /**
         * With encode = false a multi-segment path such as "media/a.mp3" keeps its slashes. The
         * raw Response skips the Gson converter, so non-JSON files can be read.
         */
        @GET("/{path}")
        void getFile(@Path(value = "path", encode = false) String path, Callback<Response> callback);
    }

    private APIClient() {
    }

    /**
     * Synchronized, so two threads calling it at once cannot each create an instance.
     */
    public static synchronized APIClient shared() {
        if (instance == null) {
            instance = new APIClient();
        }
        return instance;
    }

    /**
     * Built once, under the lock. A field named themeColor maps to the key theme_color. Nulls are
     * written out rather than dropped. ContentModel gets both a serializer and a deserializer,
     * while ContentExtModel gets only a deserializer.
     */
    public synchronized Gson gson() {
        if (_gson == null) {
            _gson = new GsonBuilder()
                    .serializeNulls()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .registerTypeAdapter(ContentModel.class, new ContentDeserializer())
                    .registerTypeAdapter(ContentModel.class, new ContentSerializer())
                    .registerTypeAdapter(ContentExtModel.class, new ContentExtDeserializer())
                    .create();
        }
        return _gson;
    }

    /**
     * Returns a new mutable map on each call, so a caller can add its own fields without affecting
     * later calls. device_id is left out until Main has a deviceID.
     */
    public Map<String, String> getBaseMap() {
        Map<String, String> params = new HashMap<>();
        params.put("app_bundle", WLSConfig.APP_BUNDLE);
        if (Main.shared().deviceID != null) {
            params.put("device_id", String.valueOf(Main.shared().deviceID));
        }
        return params;
    }

    /**
     * The endpoint is read from the setting only when the service is first built. Later changes to
     * API_BASE_URL do not reach the cached service.
     */
    public synchronized APIService service() {
        if (_service == null) {
            _service = new RestAdapter.Builder()
                    .setEndpoint(Main.WLSSettingString("API_BASE_URL"))
                    .setConverter(new GsonConverter(gson()))
                    .build()
                    .create(APIService.class);
        }
        return _service;
    }
}
