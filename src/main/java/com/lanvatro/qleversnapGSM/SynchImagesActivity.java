/*
 * Uploads images queued in a local database to a server one row at a time, through a chain of
 * static calls rather than a loop. fetchCintainerSingledata reads the first queued row, startSync
 * decodes and re-encodes the image and builds the request fields, and callApi posts them
 * asynchronously. The response callbacks call fetchCintainerSingledata again, so the queue drains
 * through those callbacks. The context, preferences, database helper and isHttpRequestRunning flag
 * are static state shared by all of these calls, so fetchCintainerSingledata must run first to set
 * the context. Progress and outcome reach the rest of the app through notifications and
 * broadcasts.
 */
package com.lanvatro.qleversnapGSM;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.entity.mime.content.ByteArrayBody;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class SynchImagesActivity {

    static final String TAG = "SynchImagesActivity";
    public Bitmap bitmap;
    public Uri file_uri;
    public String encoded_string, image_name;

    /**
     * Set by each fetchCintainerSingledata call; startSync, the callApi handlers, sendBroadCast
     * and isNetworkAvailable all read it, so calling them before the first fetch hits a null
     * context.
     */
    public static Context getcontext;
    public static SharedPreferences prefs;
    public static final String MyPREFERENCES = "MyPrefs";
    public static DBHelper dbHelper;
    /**
     * Keeps a second upload from starting; callApi sets it just before posting, and it is cleared
     * by each response callback, by a failed post setup, by an empty queue and by a missing image
     * file.
     */
    private static boolean isHttpRequestRunning;
    /**
     * Id of the row most recently read; each fetch overwrites it.
     */
    public static String deleteid;
    public static ProgressDialog progressDialog;



    /**
     * Copied once when an instance is built, so a later reassignment of the static context is not
     * seen here.
     */
    private Context mContext = SynchImagesActivity.getcontext;

    private static NotificationCompat.Builder mBuilder;
    private static NotificationManager mNotificationManager;
    /**
     * Preference key for the server URL; startSync falls back to ConstantClass.baseUrl when no
     * value is stored under it.
     */
    public static final String sip = "ip";
    static String channelId = "default_notification_channel_id";
    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


    /**
     * Takes the first queued row and either diverts it, uploads it or, when the queue is empty,
     * announces that. It also refreshes the shared context, preferences and database helper on
     * every call.
     */
    public static void fetchCintainerSingledata(Context context) {
        prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SynchImagesActivity.getcontext = context;

        dbHelper = new DBHelper(context);
        Cursor cursor = dbHelper.checkDataExist();
        // A non-empty queue while a request is in flight does nothing here, and relies on that
        // request's callback to call this method again.
        if (cursor.getCount() > 0 && !isHttpRequestRunning) {
            cursor.moveToFirst();
            String id = cursor.getString(0);
            String task = cursor.getString(1);
            String bcontId = cursor.getString(2);
            String path = cursor.getString(3);
            String image_name = cursor.getString(4);
            Log.e(TAG, "");

            // The retry column is looked up by name, while the other fields are read by position 0
            // to 4, so the query's column order matters.
            int retryCount = cursor.getInt(cursor.getColumnIndex("retry_count"));
            Log.e(TAG, "retryCount is: " + retryCount);
            deleteid = id;
            // Drops exactly one leading character of the stored path, whatever it is, and then
            // trims; an empty stored path makes substring throw here.
            final String newPath = path.substring(1).trim();
            Log.e("new path", newPath + "task==" + task);
            // Images retried more than five times are moved to the duplicate table
            if (retryCount > 5) {
                // With a stored count of 6, for example, the row is removed from the queue by
                // image name and copied with the reason "duplicate image". No next row is fetched
                // here, so the queue waits for another caller.
                dbHelper.deleteContainerSingleData(image_name);
                dbHelper.insertImageDetailsToDuplicateTable(task, bcontId, newPath, image_name, "duplicate image");
                Intent intent = new Intent();
                intent.putExtra("msg", "duplicate");
                intent.setAction("com.lanvatro.qleversnap.SynchImagesActivity");
                getcontext.sendBroadcast(intent);
            } else if (!isHttpRequestRunning) {
                startSync(task, bcontId, newPath, image_name);
                // The count is raised once startSync has returned, whatever the upload's outcome.
                // A row starting at 0 is therefore tried at counts 0 through 5 and diverted on the
                // seventh pass.
                dbHelper.inCreaseRetryColumnValue(id, retryCount + 1);
            }
            Log.d("Values", id + ":" + newPath + newPath + image_name);
        } else if (cursor.getCount() == 0) {
            // An empty queue clears the flag and broadcasts "DATA"; any exception from the
            // broadcast, such as a null context, is printed and swallowed.
            isHttpRequestRunning = false;
            Log.e("empty", "database empty");
            try{
                sendBroadCast();
            }catch (Exception e){
                System.out.print(e);
            }

        }
        cursor.close();

    }
    /**
     * Receivers on this action tell a drained queue ("DATA") from a failed upload without network
     * ("failure") and a row moved to the failed table ("duplicate") by the "msg" extra.
     */
    public static void sendBroadCast(){
        Log.e("inbroadcast", "yes");
        Intent intent = new Intent();
        intent.putExtra("msg", "DATA");
        intent.setAction("com.lanvatro.qleversnap.SynchImagesActivity");
        getcontext.sendBroadcast(intent);
    }

    /**
     * Decodes the image, maps the task to server fields and passes them to callApi. When the file
     * cannot be decoded, the row is dropped and the next one is fetched at once, which can recurse
     * through several missing files in a row.
     */
    public static void startSync(String task, String bcontId, final String newPath, String image_name) {

        Log.e("startSync", "id= " + image_name);

        Bitmap bitmap = BitmapFactory.decodeFile(newPath);
        if (bitmap != null) {
            // Samsung devices always get a 90-degree turn; rotateImage recycles the decoded
            // original.
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                bitmap = rotateImage(bitmap, 90);
                Log.e("TAG", "startSync::: image rotated");
            }
            Log.e("TAG", "startSync::: image not rotated before this function call");

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The upload is a JPEG re-encoded at quality 50, not the original file bytes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byte_array = stream.toByteArray();

            RequestParams params = new RequestParams();

            try {
                // For example "dir/IMG_1.jpg" gives "IMG_1.jpg"; a path with no slash gives -1 + 1
                // = 0, which keeps the whole path.
                String fileName = newPath.substring(newPath.lastIndexOf("/") + 1);
                Log.e("filename==", fileName);
                ByteArrayBody bab = new ByteArrayBody(byte_array, fileName);
                Log.e("bytearraybody==", "" + bab);

                File file = new File(newPath);
                if (file.exists()) {
                    Log.e("File is there", "File there");
                } else {
                    Log.e("File not there", "File not there");
                }
                // The server echoes this value in its "id" field, and onSuccess uses that echo to
                // delete the queue row.
                params.put("id", image_name);
                Log.e("file object here", "" + file);
                // Any other task value leaves out both the task and the number fields, and the
                // request is still posted with only the id, apiKey and image.
                if (task.equals("container")) {
                    params.put("task", "container_reports");
                    params.put("bcontId", bcontId);
                } else if (task.equals("ticket")) {
                    params.put("task", "ticket_reports");
                    params.put("ticketNo", bcontId);
                } else if (task.equals("material")) {
                    params.put("task", "material_reports");
                    params.put("materialNo", bcontId);
                }

                params.put("apiKey", ConstantClass.apiKey);
                params.put("images[]", new ByteArrayInputStream(byte_array), fileName);

                Log.e("Data to be::", params.toString());

            } catch (Exception e) {
                isHttpRequestRunning = false;
                e.printStackTrace();
            }
            callApi(getcontext, params, prefs.getString(sip, ConstantClass.baseUrl), newPath);
        } else {
            isHttpRequestRunning = false;
            Log.e("NoPic", "startSync: file deleted manually ");
            dbHelper.deleteContainerSingleData(image_name);

            fetchCintainerSingledata(getcontext);
        }
    }

    /**
     * Removes the image file if it exists. Every exception in the body is printed and swallowed,
     * so callers get no signal when the file stays.
     */
    public static void deleteImageFromDevice(String newPath) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(newPath);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byte_array = stream.toByteArray();

            String fileName = newPath.substring(newPath.lastIndexOf("/") + 1);
            Log.e("filename==", fileName);
            ByteArrayBody bab = new ByteArrayBody(byte_array, fileName);
            Log.e("bytearraybody==", "" + bab);

            File file = new File(newPath);
            if (file.exists()) {
                file.delete();
                Log.e("delete file", "deleteImageFromDevice: file deleted");

            } else {
                Log.e("File not there", "File not there");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the fields as a multipart form and lets the callbacks decide whether to advance, retry
     * or stop the queue.
     */
    public static void callApi(final Context ctxt, final RequestParams params, String url, final String filepath) {
        isHttpRequestRunning = true;
        final NotificationHandler notificationHandler = new NotificationHandler();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(70000);

        try {
                Log.e("Data TO  BE",params.toString());
                StringEntity stringEntity = new StringEntity(params.toString());
                stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
                // This 15-second value replaces the 70-second one above because it is applied
                // last.
                client.setTimeout(15 * 1000);

                client.post(url, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {

                        notificationHandler.createNotification(getcontext);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The flag is cleared before any fetch call below, otherwise the next
                        // upload would be skipped.
                        isHttpRequestRunning = false;
                        try {
                            String str = new String(responseBody, "UTF-8");
                            Log.e("responseBody", "onSuccess: " + responseBody);
                            Log.e("str", "onSuccess: " + str);
                            JSONObject obj = new JSONObject(str);
                            Log.e("obj", "onSuccess: " + obj);
                            // A body without "status" or "id" throws a JSONException and ends in
                            // the catch below.
                            String status = obj.getString("status");
                            String Uniqueid = obj.getString("id");
                            Log.e("callapi", "onSuccess:obj= " + obj);
                            Log.e("responsecode", str + "statuscode" + statusCode + "status==" + status);
                            // Status "1" or "2" removes the row and starts the next upload before
                            // the file is deleted. Any other status leaves the row queued and
                            // fetches nothing, so the queue stops until the next outside call.
                            if (status.equals("1")) {
                                dbHelper.deleteContainerSingleData(Uniqueid);
                                fetchCintainerSingledata(getcontext);
                                deleteImageFromDevice(filepath);
                                ConstantClass.numberOfImageUpload++;
                                Log.d("nuber", "" + ConstantClass.numberOfImageUpload);
                            } else if (status.equals("2")) {
                                dbHelper.deleteIfExist(Uniqueid);
                                fetchCintainerSingledata(getcontext);
                                deleteImageFromDevice(filepath);
                            }
                            Log.e("success", str);
                            notificationHandler.uploadCompletedNotifiaction();
                        } catch (Exception e) {
                            Log.e("errorcatch", e.getMessage());
                            // An HTML body beginning with "<br" produces this parse message and is
                            // treated as retryable. The row is still queued with its raised count,
                            // so repeated HTML replies eventually divert it.
                            if (e.getMessage().equals("Value <br of type java.lang.String cannot be converted to JSONObject")) {
                                fetchCintainerSingledata(getcontext);
                                Log.e("in br error", e.getMessage());
                            } else {
                                notificationHandler.onFailureNoticaication();
                            }
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        isHttpRequestRunning = false;
                        try {
                                // With a network, the same queued row is retried and its count
                                // keeps rising toward the diversion limit. Without one, the app
                                // shows a toast, a notification and a "failure" broadcast, and the
                                // queue stops.
                                if (isNetworkAvailable()) {
                                    fetchCintainerSingledata(getcontext);

                                } else {

                                    Toast.makeText(ctxt, "Connection Failed!! Please try again", Toast.LENGTH_LONG).show();

                                    notificationHandler.onFailureNoticaication();
                                    try{
                                        Log.e("infailurebroadcast", "yes");
                                        Intent intent = new Intent();
                                        intent.putExtra("msg", "failure");
                                        intent.setAction("com.lanvatro.qleversnap.SynchImagesActivity");
                                        getcontext.sendBroadcast(intent);
                                    }catch (Exception e){
                                        System.out.print(e);}
                                }
                        } catch (Exception e) {
                            Log.e("errorcatchfailure", e.getMessage());
                            notificationHandler.onFailureNoticaication();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after either success or failure, so the notification is always
                        // finished.
                        notificationHandler.finishNotification();
                    }
                });
        } catch (Exception e) {
            isHttpRequestRunning = false;
            Log.e("error", e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * After 120 seconds, and only if a network is then available, moves the first queued row to
     * the end by copying it and then deleting the top. Handler() binds to the calling thread's
     * Looper, so it must be called from a looper thread.
     */
    private static void addItemToLastPosition() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNetworkAvailable()) {
                    dbHelper.copyFirstRowAndAddToLast();
                    dbHelper.deleteItemFromTop();
                }
            }
        }, 120000);
    }


    /**
     * Reports only that an active network is connected, not that the server is reachable; this
     * needs getcontext to be set.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Blocks the calling thread until one ping exits; exit code 0 means true, and an IO or
     * interrupt failure gives false.
     */
    public static boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("ping -c 1 google.com");
            int exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }

        return false;
    }


    /**
     * The source is recycled, so callers must use only the returned bitmap. A 90-degree turn swaps
     * the dimensions, for example 4000x3000 becomes 3000x4000, and filtering smooths the result.
     */
    private static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
        source.recycle();
        return bitmap;
    }

}
