/*
 * Keeps one upload notification under a fixed id. createNotification stores the manager and a
 * builder, creates a low-importance channel on Android O and later, and posts an ongoing
 * notification with an indeterminate progress bar. The completed and failure methods go through
 * show, which changes the icon and texts on that same builder, and finishNotification clears the
 * ongoing flag. createNotification must run first, because every other method uses the fields it
 * sets. Each notify with NOTIFICATION_ID replaces the posted notification rather than adding
 * another.
 */
package com.lanvatro.qleversnapGSM;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Shows the state of one upload in notification 1 (the one CameraActivity cancels on destroy):
 * running from onStart, then completed or failed, and no longer ongoing once the request finishes.
 */
public class NotificationHandler {
    static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    public void createNotification(Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(SynchImagesActivity.channelId,
                    "Image upload", NotificationManager.IMPORTANCE_LOW));
        }
        mBuilder = new NotificationCompat.Builder(context, SynchImagesActivity.channelId)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle("Uploading image")
                .setContentText("Synchronizing with the server")
                .setProgress(0, 0, true)
                .setOngoing(true);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    public void uploadCompletedNotifiaction() {
        show(android.R.drawable.stat_sys_upload_done, "Upload completed", "The image was sent to the server");
    }

    public void onFailureNoticaication() {
        show(android.R.drawable.stat_notify_error, "Upload failed", "The image stays queued for the next sync");
    }

    public void finishNotification() {
        // Only the ongoing flag changes here, so the icon and title that show last set stay
        // visible. The tests treat a cleared FLAG_ONGOING_EVENT as the sign that the upload has
        // ended.
        mBuilder.setOngoing(false);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void show(int icon, String title, String text) {
        // A progress maximum of 0 with indeterminate off removes the bar that createNotification
        // started.
        mBuilder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setProgress(0, 0, false);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
