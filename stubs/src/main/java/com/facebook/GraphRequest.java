/*
 * Stand-in for the Facebook SDK's login API (com.facebook.android:facebook-login; its POMs name their
 * Android dependencies as jars, which do not resolve). See LoginManager.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * A Graph API request for the signed-in user ("me") with the token; executeAsync asks
 * graph.facebook.com off the main thread and calls the callback on the main thread with the reply
 * object, or null and the error.
 */
public final class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public GraphRequestAsyncTask executeAsync() {
        Thread thread = new Thread(() -> {
            GraphResponse response;
            try {
                StringBuilder url = new StringBuilder("https://graph.facebook.com/me?access_token=")
                        .append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
                for (String key : parameters.keySet()) {
                    url.append('&').append(key).append('=')
                            .append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                    response = new GraphResponse(new JSONObject(scanner.useDelimiter("\\A").next()), null);
                }
            } catch (Exception e) {
                response = new GraphResponse(null, new FacebookException(e.toString()));
            }
            GraphResponse answer = response;
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer.getJSONObject(), answer));
        }, "GraphRequest");
        thread.start();
        return new GraphRequestAsyncTask(thread);
    }
}
