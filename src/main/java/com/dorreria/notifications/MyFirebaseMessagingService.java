/*
 * Handles Firebase Cloud Messaging for the app: new registration tokens and incoming data
 * messages. A new token is posted to the server together with the user id and contact number from
 * Auth. Each message must carry image, message and title keys; it is saved to the local database
 * first, then either broadcast to the foreground app or shown as a system notification. For a
 * background notification with a non-empty image value, the image is downloaded on a worker thread
 * first and shown in a big-picture layout, falling back to a plain layout when no bitmap is
 * obtained.
 */
package com.dorreria.notifications;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dorreria.classes.Auth;
import com.dorreria.classes.Network;
import com.dorreria.classes.SQL;
import com.dorreria.classes.VResponse;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Runs each time Firebase issues a token, so the server gets every replacement token.
        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        try {
            // The data map is read as a JSON object. A missing key below goes to the catch, so the
            // message is neither stored nor shown.
            Log.d(Network.TAG, "data: " + message.getData());

            // The JSONObject constructor copies the map entries, so getString works on plain
            // string keys.
            JSONObject json = new JSONObject(message.getData());

            String image = json.getString("image");
            String message_m = json.getString("message");
            String title = json.getString("title");

            SQL sql = new SQL(getApplicationContext());
            sql.open();
            // Saved before the foreground check, so the message is stored whether or not the app
            // is open.
            sql.insertNotification(title, message_m, image);
            sql.close();

            // In the foreground, the fields go out in a MainActivity.INTENT_FILTER broadcast. No
            // system notification is posted and the count is not changed.
            if (isAppRunning()) {
                sendBroadcast(new Intent(MainActivity.INTENT_FILTER)
                        .putExtra(MainActivity.IF_MSG, message_m)
                        .putExtra(MainActivity.IF_TITLE, title)
                        .putExtra(MainActivity.IF_IMAGE, image));
            } else {
                new Auth(getApplicationContext()).setNotificationCount();
                // An empty image value skips the download and posts the plain layout at once.
                if (image.isEmpty())
                    setMessage(title, message_m, null);
                else
                    new ImageDownloader(getApplicationContext(), title, message_m).execute(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads one image on a worker thread and then posts the notification on the main thread
     * with whatever bitmap it got, which is null after any failure.
     */
    private class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
        private Context ctx;
        private String title, message;

        public ImageDownloader(Context ctx, String title, String message) {
            this.ctx = ctx;
            this.title = title;
            this.message = message;
        }

        @Override
        protected Bitmap doInBackground(String... url) {
            try {
                // Only the first argument is used; execute is called with a single URL string.
                URL imageUrl = new URL(url[0]);
                HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // try-with-resources closes the stream and the finally block disconnects, even
                // when decoding throws.
                try (InputStream input = connection.getInputStream()) {
                    // decodeStream returns null for data it cannot decode, which leads to the
                    // plain layout.
                    return BitmapFactory.decodeStream(input);
                } finally {
                    connection.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after a malformed URL or a network error; onPostExecute then posts the
            // notification without a picture.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            setMessage(title, message, bitmap);
        }
    }

    /**
     * Builds and posts one notification; a null bitmap selects the plain layout, otherwise
     * BigPictureStyle shows the bitmap with the title and with the message as its summary.
     */
    private void setMessage(String title, String message, Bitmap bitmap) {
        Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
        // CLEAR_TOP makes a tap return to an existing MainActivity in the task, dropping
        // activities above it, instead of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT: the pending intent can be sent once, so only the
        // first tap through it opens the activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap largeicon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable.ic_notification_large);

        NotificationCompat.Builder notificationBuilder = null;

        if (bitmap == null) {
            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_notification_small)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setLargeIcon(largeicon)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark))
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_notification_small)
                    .setContentTitle(title)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setLargeIcon(largeicon)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
                            .setBigContentTitle(title)
                            .setSummaryText(message));
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is named after this message's title; creating a channel whose id already
            // exists does not add a second channel.
            NotificationChannel channel = new NotificationChannel(channelId,
                    title,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // nextInt(9000) gives 0 to 8999, so ids fall in 1000 to 9999; different ids keep earlier
        // notifications visible, and a repeated id replaces the earlier one.
        notificationManager.notify(new Random().nextInt(9000) + 1000, notificationBuilder.build());
    }

    /**
     * Posts the token with the action name, the device type and the user's id and contact number;
     * both callbacks are empty, so the server's answer and any error are ignored.
     */
    public void sendRegistrationToServer(String token) {
        Auth auth = new Auth(getApplicationContext());

        Map<String, String> mPost_param = new HashMap<>();
        mPost_param.put("action", Network.M_SAVE_FCM);
        mPost_param.put("fcm_token", token);
        mPost_param.put("device_type", "android");
        mPost_param.put("user_id", auth.getId());
        mPost_param.put("contact_no", auth.getContactNo());

        new Network(this).execute(mPost_param, new VResponse() {
            @Override
            public void onSuccess(String res) {
            }

            @Override
            public void onError(String err) {
            }
        }, false);
    }

    /**
     * Looks only at the first entry of the running-process list and returns true when that entry
     * is this package and has foreground importance.
     */
    public boolean isAppRunning() {
        ActivityManager mgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = mgr.getRunningAppProcesses();
        return (processes.get(0).processName.equalsIgnoreCase(getPackageName())
                && processes.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }
}
