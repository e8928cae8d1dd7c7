/*
 * Stand-in for the instance-ID service of Google Play services (package com.google.android.gms), which
 * the Firebase libraries ask for the app's push token: play-services-cloud-messaging's Rpc sends that
 * package the broadcast com.google.iid.TOKEN_REQUEST with the request's fields (sender, scope, appid:
 * the app's installation id, the installation's auth token, versions ...), the asking app's
 * PendingIntent ("app"), the request's id ("kid", |ID|n|) and a Messenger for the answer
 * ("google.messenger"). As Play services does, it registers the app instance at Google's token server
 * (POST https://android.clients.google.com/c2dm/register3: app, sender and each field as X-<name>; the
 * cloud stand-in answers it, standin.cloud.FirebasePaths) and answers through the Messenger with the
 * intent com.google.android.c2dm.intent.REGISTRATION: registration_id |ID|n|<token>, or error |ID|n|<code>.
 * A device has Play services when the package com.google.android.gms holding the permission
 * com.google.android.c2dm.permission.SEND is installed and this receiver registered (register).
 */
package standin.gms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class InstanceIdReceiver extends BroadcastReceiver {

    private static final String SERVER = "https://android.clients.google.com/c2dm/register3";

    /** Registers Play services' receiver of token requests on the device. */
    public static void register(Context context) {
        context.registerReceiver(new InstanceIdReceiver(), new IntentFilter("com.google.iid.TOKEN_REQUEST"),
                Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent request) {
        PendingResult result = goAsync();
        new Thread(() -> {
            Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION");
            String kid = request.getStringExtra("kid");
            try {
                String reply = post(request.getExtras());
                if (reply.startsWith("token=")) {
                    answer.putExtra("registration_id", kid + reply.substring(6));
                } else {
                    answer.putExtra("error", kid + reply.replaceFirst("^Error=", ""));
                }
            } catch (IOException e) {
                answer.putExtra("error", kid + "SERVICE_NOT_AVAILABLE");
            }
            Message message = Message.obtain();
            message.obj = answer;
            try {
                ((Messenger) request.getParcelableExtra("google.messenger")).send(message);
            } catch (RemoteException e) {
                // the asking app is gone
            }
            result.finish();
        }, "play-services-iid").start();
    }

    private static String post(Bundle fields) throws IOException {
        StringBuilder form = new StringBuilder("app=")
                .append(encode(((PendingIntent) fields.getParcelable("app")).getCreatorPackage()));
        for (String name : fields.keySet()) {
            Object value = fields.get(name);
            if (value instanceof String && !"kid".equals(name)) {
                form.append(name.equals("sender") ? "&sender=" : "&X-" + encode(name) + "=").append(encode((String) value));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
