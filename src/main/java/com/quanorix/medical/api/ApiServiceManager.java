package com.quanorix.medical.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Calls of the publisher's server. Every call is asynchronous; its callback runs on the main
 * thread.
 */
public final class ApiServiceManager {

    public static final String API_URL = "http://api.example";

    private interface ApiService {
        @GET("/catalog")
        void getCatalog(@Query("android_id") String _androidId, Callback<JsonArray> _callback);

        @GET("/colors")
        void getColors(Callback<JsonElement> _callback);

        @GET("/issue")
        void getDataAboutIssue(@Query("android_id") String _androidId, @Query("issue_id") int _issueId, Callback<JsonArray> _callback);

        @GET("/log")
        void sendLog(@Query("catalog_id") int _catalogId, @Query("android_id") String _androidId, Callback<JsonElement> _callback);
    }

    /**
     * The service is built on first use and then shared. getService is synchronized so two threads
     * can not build two services.
     */
    private static ApiService sService;

    private static synchronized ApiService getService() {
        if (sService == null) {
            // The endpoint is prefixed to each @GET path, so getCatalog requests API_URL +
            // "/catalog" with android_id as a query parameter.
            sService = new RestAdapter.Builder().setEndpoint(API_URL).build().create(ApiService.class);
        }
        return sService;
    }

    /**
     * Loads the whole catalogue: every item with its pages, actions, settings and payments.
     */
    public static void getCatalog(String _androidId, Callback<JsonArray> _callback) {
        getService().getCatalog(_androidId, _callback);
    }

    /**
     * Loads the kiosk's colours and banner.
     */
    public static void getColors(Callback<JsonElement> _callback) {
        getService().getColors(_callback);
    }

    /**
     * Loads one issue, as an array of one item.
     */
    public static void getDataAboutIssue(String _androidId, int _issueId, Callback<JsonArray> _callback) {
        getService().getDataAboutIssue(_androidId, _issueId, _callback);
    }

    /**
     * Tells the server that a catalogue was opened.
     */
    public static void sendLog(int _catalogId, String _androidId, Callback<JsonElement> _callback) {
        getService().sendLog(_catalogId, _androidId, _callback);
    }
}
