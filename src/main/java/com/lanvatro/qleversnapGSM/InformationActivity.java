/*
 * Lists pending photo-upload records from the local database, lets the user filter them by task
 * type, open a record's image, delete a record, upload a single record, and copy the database file
 * to and from external storage. One shared cursor backs the list adapter, and every action that
 * changes the data replaces that cursor and calls notifyDataSetChanged. An upload starts in
 * fetchDataForSelectedRow, which reads the row for UidToSerach. startSync then builds the request
 * parameters, and callApiSingleSync posts them. On success its callbacks delete the row and the
 * image file; on failure they re-enter fetchDataForSelectedRow to retry. Static fields carry the
 * context, the preferences and an in-flight flag between these steps.
 */
package com.lanvatro.qleversnapGSM;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Screen that owns the list, the filter menu, the backup buttons and the single-record upload
 * chain; the upload methods are instance methods but rely on static state set by
 * fetchDataForSelectedRow.
 */
public class InformationActivity extends AppCompatActivity {

    private ImageView backImageView, shortImageView;
    RecyclerView recyclerView;
    private RelativeLayout relativeLayout;
    InformationAdapter informationAdapter;
    private TextView fileName;
    /**
     * Single data source for the adapter; the filter menu, delete, import and a successful upload
     * each swap in a new query result here before notifying the adapter.
     */
    Cursor cursor = null;
    public static DBHelper dbHelper;
    String imageUrl;
    FloatingActionButton saveDatabase, restoreDatabase;
    /**
     * In-flight guard for an upload. callApiSingleSync sets it true, and the response callbacks
     * and error paths reset it. fetchDataForSelectedRow starts no new upload while it is true.
     */
    private static boolean isHttpRequestRunning;
    String task, containerName, content;
    public static int id = 1;
    public static SharedPreferences prefs;
    /**
     * UidToSerach selects the row that fetchDataForSelectedRow uploads; deleteid only records the
     * id of the last row read there.
     */
    public static String UidToSerach, deleteid;
    private static final String AUTHORITY = "com.lanvatro.qleversnap";
    public static int numberOfImageUpload;
    /**
     * Assigned only in fetchDataForSelectedRow, yet read by sendBroadCast, isNetworkAvailable and
     * the response callbacks, so those need that method to have run first.
     */
    public static Context getcontext;
    public static NotificationCompat.Builder mBuilder;

    public static NotificationManager mNotifyManager;
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Preference key under which the upload server URL is stored; startSync falls back to
     * ConstantClass.baseUrl when the key is absent.
     */
    public static final String sip = "ip";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        relativeLayout = findViewById(R.id.relativeLayout);
        fileName = findViewById(R.id.fileTexttView);
        backImageView = findViewById(R.id.backButtonImageView);
        recyclerView = findViewById(R.id.informationRecyclerView);
        saveDatabase = findViewById(R.id.fab_save_database);
        restoreDatabase = findViewById(R.id.fab_restore_database);
        dbHelper = new DBHelper(this);
        // The cursor must exist before setAdapter, because getItemCount calls cursor.getCount() as
        // soon as the list lays out.
        cursor = dbHelper.queryImage();
        informationAdapter = new InformationAdapter();
        recyclerView.setAdapter(informationAdapter);
        // Vertical list in normal order, so position 0 of the cursor is the top row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        informationAdapter.notifyDataSetChanged();

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InformationActivity.this, CameraActivity.class);
                startActivity(intent);
                InformationActivity.this.finish();
            }
        });

        shortImageView = findViewById(R.id.shortImageView);
        shortImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(InformationActivity.this, shortImageView);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.short_list, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each known menu item swaps the cursor for the full list or one task
                        // type; an unknown id leaves the list unchanged, and returning true still
                        // consumes the click.
                        int i = item.getItemId();
                        if (i == R.id.all) {
                            cursor = dbHelper.queryImage();
                            informationAdapter.notifyDataSetChanged();
                        } else if (i == R.id.container) {
                            cursor = dbHelper.selected("container");
                            informationAdapter.notifyDataSetChanged();
                        } else if (i == R.id.ticket) {
                            cursor = dbHelper.selected("ticket");
                            informationAdapter.notifyDataSetChanged();
                        } else if (i == R.id.material) {
                            cursor = dbHelper.selected("material");
                            informationAdapter.notifyDataSetChanged();
                        }
                        return true;
                    }
                });

                popup.show();
            }
        });

        saveDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportDB();
            }
        });

        restoreDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importDB();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen; the camera screen is then started explicitly,
        // so back always leads there and not to whatever was below.
        super.onBackPressed();
        Intent intent = new Intent(InformationActivity.this, CameraActivity.class);
        startActivity(intent);
        InformationActivity.this.finish();
    }

    /**
     * Holds no data of its own: positions map straight onto rows of the outer cursor, so the
     * cursor must be replaced before each notifyDataSetChanged call.
     */
    public class InformationAdapter extends RecyclerView.Adapter<InformationAdapter.ViewHolder> {


        @Override
        public InformationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.information_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(InformationAdapter.ViewHolder holder, int position) {
            // Columns are read by index: 1 is the task, 2 the container or number, 3 the image
            // path and 4 the Uid, the same order fetchDataForSelectedRow uses.
            cursor.moveToPosition(position);
            String bcontId = cursor.getString(2);
            holder.bconIdTV.setText(bcontId);
            // Every bind overwrites this static, so after scrolling it holds the Uid of whichever
            // row was bound most recently.
            UidToSerach = cursor.getString(4);
            String imageurl = cursor.getString(3);
            // The path is kept in this TextView so the image click handler can read it back, while
            // the visible link text is always the fixed label.
            holder.imagePath.setText(imageurl);
            holder.imageUrlTV.setText("View Image");
            holder.taskTV.setText(cursor.getString(1));
        }

        @Override
        public int getItemCount() {
            return cursor.getCount();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView bconIdTV, taskTV, imageUrlTV, syncSingleDataTV, imagePath;
            public ImageView delete;

            public ViewHolder(View itemView) {
                super(itemView);
                bconIdTV = itemView.findViewById(R.id.bconId_TV);
                taskTV = itemView.findViewById(R.id.task_TV);
                imageUrlTV = itemView.findViewById(R.id.imageUrl_TV);
                syncSingleDataTV = itemView.findViewById(R.id.sync_single_data_TV);
                imagePath = itemView.findViewById(R.id.image_path);
                delete = itemView.findViewById(R.id.delete);


                imageUrlTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File imageFile;
                        Intent intentimage;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUrl = imagePath.getText().toString().trim();
                            imageFile = new File(imageUrl);
                            intentimage = new Intent(Intent.ACTION_VIEW).setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                            FileProvider.getUriForFile(InformationActivity.this, getPackageName() + ".provider", imageFile) :
                                            Uri.fromFile(imageFile),
                                    "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intentimage);
                        } else {
                            imageUrl = imagePath.getText().toString().trim();
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse("file://" + imageUrl), "image/*");
                            startActivity(intent);
                        }
                    }
                });

                syncSingleDataTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // use the Uid of the clicked row, not of the row bound last
                        int position = getAdapterPosition();
                        // getAdapterPosition returns NO_POSITION while the item is being removed
                        // or relaid out; the previous UidToSerach is then kept.
                        if (position != RecyclerView.NO_POSITION && cursor.moveToPosition(position)) {
                            UidToSerach = cursor.getString(4);
                        }
                        Toast.makeText(InformationActivity.this, "Single item Sync Started", Toast.LENGTH_LONG).show();
                        // The application context is passed because fetchDataForSelectedRow stores
                        // it statically for later callbacks and broadcasts.
                        fetchDataForSelectedRow(InformationActivity.this.getApplicationContext());
                    }
                });


                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // use the Uid of the clicked row, not of the row bound last
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION && cursor.moveToPosition(position)) {
                            UidToSerach = cursor.getString(4);
                        }
                        // After the delete the full list is queried again, so any active type
                        // filter is replaced by the full list.
                        dbHelper.deleteContainerSingleData(UidToSerach);
                        cursor = dbHelper.queryImage();
                        informationAdapter.notifyDataSetChanged();
                        Toast.makeText(InformationActivity.this, "Item deleted, sync manually from internal storage", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }


    /**
     * Uploads the row matching UidToSerach. With a row present and no upload running, it either
     * retires the row after too many attempts or starts an upload and bumps its counter. With no
     * row it clears the flag and broadcasts DATA. With a row present but an upload running, it
     * does nothing.
     */
    public void fetchDataForSelectedRow(Context applicationContext) {
        prefs = applicationContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        this.getcontext=applicationContext;
        // Replaces the static helper with one tied to the application context, which the callbacks
        // keep using after this screen is gone.
        dbHelper = new DBHelper(applicationContext);
        // This cursor is only counted and logged; it is closed at the end with the sync cursor.
        Cursor duplicateTableCursor = dbHelper.duplicateTableCursor();
        Log.e("Duplicate", " totalcount is: " + duplicateTableCursor.getCount() + " coulmn names: " + duplicateTableCursor.getColumnNames().toString());
        // This local cursor shadows the adapter's field, so reading it does not disturb the list.
        Cursor cursor = dbHelper.fetchDataForSync(UidToSerach);
        if (cursor.getCount() > 0 && !isHttpRequestRunning) {
            cursor.moveToFirst();
            String id = cursor.getString(0);
            String task = cursor.getString(1);
            String containerName = cursor.getString(2);
            String imagepath = cursor.getString(3);
            String Uid = cursor.getString(4);
            // Read by column name, unlike the positional columns above.
            int retry_count = cursor.getInt(cursor.getColumnIndex("retry_count"));
            Log.e("retry","info retryCount is: "+retry_count);

            deleteid = id;
            // Drops the first character of the stored path and trims the rest, so "x/a/b.jpg"
            // becomes "/a/b.jpg"; a stored path without a leading extra character would lose its
            // first real character.
            imagepath = imagepath.substring(1).trim();
            Log.e("new path", imagepath + "task==" + task);
            // Worked count: a row at 5 is still uploaded and stored as 6, and the next pass sees 6
            // > 5 and moves it, so counts 0 through 5 each get one attempt.
            if(retry_count > 5){ //after more than five attempts the image is considered corrupted, deleted from db and moved to the duplicate table.
                dbHelper.deleteContainerSingleData(Uid);
                dbHelper.insertImageDetailsToDuplicateTable(task, containerName, imagepath, Uid, "duplicate image");

            }else {  //otherwise try the upload again and increase the retry count
                startSync(task, containerName, imagepath, Uid);
                // The counter is written as soon as startSync returns, before the asynchronous
                // response, so any retry from a callback already sees the raised count; this
                // bounds the retry loop.
                dbHelper.inCreaseRetryColumnValue(id, retry_count + 1);
            }
            Log.d("Values", id + ":" + imagepath + imagepath + Uid);
        } else if (cursor.getCount() == 0) {
            // Reached only when no row matches; the flag is cleared so a later call can start a
            // new upload.
            isHttpRequestRunning = false;
            Log.e("empty", "database empty");
            try {
                sendBroadCast();
            } catch (Exception e) {
                System.out.print(e);
            }
        }
        // Both cursors are closed on every path, including the branch that does nothing.
        cursor.close();
        duplicateTableCursor.close();
    }

    /**
     * Notifies a receiver listening for this action, with msg set to DATA; the failure path in
     * callApiSingleSync sends the same action with msg set to failure.
     */
    public void sendBroadCast() {
        Log.e("inbroadcast", "yes");
        Intent intent = new Intent();
        intent.putExtra("msg", "DATA");
        intent.setAction("com.lanvatro.qleversnap.SynchImagesActivity");
        getcontext.sendBroadcast(intent);
    }

    /**
     * Re-encodes the image and maps the task name to the server's parameter names before handing
     * off to callApiSingleSync. An image that cannot be decoded deletes the row instead of
     * uploading it.
     */
    public void startSync(String task, String containerName, String imagepath, String Uid) {

        Log.e("task", task + "id==" + Uid);
        Log.e("startSync", "id= " + Uid);
        // decodeFile returns null for a missing or undecodable file, which sends control to the
        // else branch.
        Bitmap bitmap = BitmapFactory.decodeFile(imagepath);

        if (bitmap != null) {
            // Images from two device manufacturers are turned 90 degrees first; rotateImage
            // recycles the original, so only the returned bitmap may be used afterwards.
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung") || Build.MANUFACTURER.equalsIgnoreCase("motorola")) {
                bitmap = rotateImage(bitmap, 90);
                Log.e("TAG", "startSync::: image rotated");
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The upload sends these re-encoded JPEG bytes at quality 50, not the original file on
            // disk.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            byte[] data = bos.toByteArray();
            RequestParams params = new RequestParams();
            try {
                // The name after the last slash: "/sdcard/DCIM/a1.jpg" gives "a1.jpg", and a path
                // without a slash gives the whole string, because -1 + 1 is 0.
                String filename = imagepath.substring(imagepath.lastIndexOf("/") + 1);
                Log.e("filename==", filename);
                ByteArrayBody bab = new ByteArrayBody(data, filename);
                Log.e("bytearraybody==", bab + "");
                File file = new File(imagepath);
                // The existence check is only logged; the bytes have already been decoded from the
                // path.
                if (file.exists()) {
                    Log.e("File is there", "File there");
                } else {
                    Log.e("File not there", "File not there");
                }
                params.put("id", Uid);
                Log.e("file object here", file + "");
                // container, ticket and material each get their own task value and number field;
                // any other task value sends only the id, the key and the image.
                if (task.equals("container")) {
                    params.put("task", "container_reports");
                    params.put("bcontId", containerName);
                } else if (task.equals("ticket")) {
                    params.put("task", "ticket_reports");
                    params.put("ticketNo", containerName);
                } else if (task.equals("material")) {
                    params.put("task", "material_reports");
                    params.put("materialNo", containerName);
                }
                params.put("apiKey", ConstantClass.apiKey);
                // Adding a stream makes the request multipart, with the image attached under the
                // images[] field.
                params.put("images[]", new ByteArrayInputStream(data), filename);
                Log.e("Data to be::", "id=" + Uid + " task=" + task + " file=" + filename);

            } catch (Exception e) {
                isHttpRequestRunning = false;
                e.printStackTrace();
            }
            // The server URL comes from the preferences stored under the ip key, or from
            // ConstantClass.baseUrl.
            String ipstring = prefs.getString(sip, ConstantClass.baseUrl);
            callApiSingleSync(this.getcontext, params, ipstring, imagepath);
        } else {
            // Clearing the flag and deleting the row means this record is not offered for upload
            // again.
            isHttpRequestRunning = false;
            dbHelper.deleteContainerSingleData(Uid);
        }
    }

    /**
     * Deletes the local image after the server has accepted or rejected it. The decode and
     * compress steps come first, so a file that decodes to null throws inside the try and is not
     * deleted.
     */
    public void deleteImageFromDevice(String imagepath) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imagepath);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            byte[] data = bos.toByteArray();
            String filename = imagepath.substring(imagepath.lastIndexOf("/") + 1);
            Log.e("filename==", filename);
            ByteArrayBody bab = new ByteArrayBody(data, filename);
            Log.e("bytearraybody==", bab + "");
            File file = new File(imagepath);
            if (file.exists()) {
                file.delete();
                Log.e("delete file", "deleteImageFromDevice: file deleted");
            } else Log.e("File not there", "File not there");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the parameters and handles the reply. Status 1 and status 2 both remove the row and
     * the file. A reply that starts with an HTML break tag, or a failure while the network is up,
     * re-enters fetchDataForSelectedRow. Other errors show a failure notification.
     */
    public void callApiSingleSync(final Context ctxt, RequestParams params, String url, final String imagepath) {
        // Set before the post so that any fetchDataForSelectedRow call arriving meanwhile skips
        // starting a second upload.
        isHttpRequestRunning = true;
        AsyncHttpClient client = new AsyncHttpClient();
        final NotificationHandler notificationHandler = new NotificationHandler();
        try {
            Log.e("Data TO  BE", "url=" + url);
            final StringEntity entity = new StringEntity(params.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            // Timeout in milliseconds, so 15 seconds.
            client.setTimeout(15000);
            client.post(url, params, new AsyncHttpResponseHandler() {



                @Override
                public void onStart() {
                    // The notification is shown when the request actually starts and is closed in
                    // onFinish.
                    notificationHandler.createNotification(getcontext);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    isHttpRequestRunning = false;

                    // called when response HTTP status is "200 OK"
                    try {
                        // The body is decoded as UTF-8 and must be a JSON object with status and
                        // id fields, otherwise the catch below runs.
                        String responseString = new String(bytes, "UTF-8");
                        Log.e("responseBody", "onSuccess: " + bytes);

                        JSONObject obj = new JSONObject(responseString);
                        Log.e("obj", "onSuccess: " + obj);
                        String status = obj.getString("status");
                        String id = obj.getString("id");
                        Log.e("callapi", "onSuccess:obj= " + obj);
                        Log.e("responsecode", responseString + "statuscode" + statusCode + "status==" + status);
                        // The id sent back by the server, not the local one, decides which row is
                        // removed.
                        if (status.equals("1")) {
                            //when data successfully uploaded delete data from db
                            dbHelper.deleteContainerSingleData(id);
                            deleteImageFromDevice(imagepath);
                            ConstantClass.numberOfImageUpload++;
                            Log.d("nuber", numberOfImageUpload + "");
                        }
                        //if container id not exist then delete data from db
                        else if (status.equals("2")){
                            dbHelper.deleteIfExist(id);
                            deleteImageFromDevice(imagepath);
                        }
                        Log.e("success", responseString);
                        notificationHandler.uploadCompletedNotifiaction();
                        // The list is refreshed from the full query, dropping the uploaded row
                        // from view.
                        cursor = dbHelper.queryImage(); //we getAll the pending image list from db
                        informationAdapter.notifyDataSetChanged();
                        Toast.makeText(InformationActivity.this, "Single item Sync Finished", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        isHttpRequestRunning = false;
                        Log.e("errorcatch", e.getMessage());
                        // This exact parser message arises when the body begins with an HTML break
                        // tag; only this case retries, and every other parse error ends with the
                        // failure notification.
                        if (e.getMessage().equals("Value <br of type java.lang.String cannot be converted to JSONObject")) {
                            //If the response is not successful the loop would start untill respose is successfully sent
                            fetchDataForSelectedRow(getcontext);
                            Log.e("in br error", e.getMessage());

                        } else {
                            notificationHandler.onFailureNoticaication();
                        }

                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                    isHttpRequestRunning = false;
                    try {
                        // With a network present the row is tried again; each pass raises its
                        // retry count, so after six attempts it moves to the duplicate table.
                        if (isNetworkAvailable()) {
                            // make the required fetchDataForSelectedRow again.
                            fetchDataForSelectedRow(getcontext);
                        } else {
                            // Without a network the user is told, and a failure broadcast is sent,
                            // so the receiver can stop waiting.
                            Toast.makeText(ctxt, "Connection Failed!! Please try again", Toast.LENGTH_LONG).show();
                            notificationHandler.onFailureNoticaication();
                            try {
                                Log.e("infailurebroadcast", "yes");
                                Intent intent = new Intent();
                                intent.putExtra("msg", "failure");
                                intent.setAction("com.lanvatro.qleversnap.SynchImagesActivity");
                                getcontext.sendBroadcast(intent);
                            } catch (Exception e) {
                                System.out.print(e);
                            }

                        }
                    } catch (Exception e) {
                        Log.e("errorcatchfailure", e.getMessage());
                        notificationHandler.onFailureNoticaication();
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFinish() {
                    // Runs after either onSuccess or onFailure, closing the notification opened in
                    // onStart.
                    notificationHandler.finishNotification();
                }
            });
        } catch (Exception e) {
            // The post was not started, so the flag is cleared here to allow the next attempt.
            isHttpRequestRunning = false;

            Log.e("error", e.getMessage());
            e.printStackTrace();
        }


    }

    /**
     * Reports whether a connected active network exists; it needs getcontext to be set, or the
     * lookup throws.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Sends one ping and treats exit code 0 as online; an interrupted wait or a failure to start
     * the process returns false.
     */
    public static boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        boolean isConnected = false;
        try {
            Process ipProcess = runtime.exec("ping -c 1 google.com");
            int exitValue = ipProcess.waitFor();
            isConnected = (exitValue == 0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isConnected;
    }



    //Importing database
    private void importDB() {
        try {
            // The backup is read from the root of external storage, under the same name that
            // exportDB writes.
            String sd_main = Environment.getExternalStorageDirectory() + "/snap.db";
            File sd = new File(sd_main);

            FileInputStream fis = new FileInputStream(sd);
            // Overwrites the app's own database file in place with the backup's bytes.
            OutputStream os = new FileOutputStream(getDatabasePath("snap.db"));

            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read returns -1 at end of file.
            while ((length = fis.read(buffer))>0){
                os.write(buffer, 0, length);
            }

            os.flush();
            os.close();
            fis.close();
            Toast.makeText(getApplicationContext(), "Import Successful!", Toast.LENGTH_SHORT).show();

            // The list is re-queried so it shows the rows from the restored file.
            cursor = dbHelper.queryImage();
            informationAdapter.notifyDataSetChanged();

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), "Import Failed!", Toast.LENGTH_SHORT).show();

        }
    }

    // Exporting database
    private void exportDB() {

        try {
            // Copies the live database file byte for byte to external storage, replacing any
            // earlier backup of the same name.
            String data = getDatabasePath("snap.db").getPath();
            File sdFile = new File(data);
            FileInputStream fis = new FileInputStream(sdFile);
            String sd_main = Environment.getExternalStorageDirectory() + "/snap.db";
            OutputStream os = new FileOutputStream(sd_main);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer))>0){
                os.write(buffer, 0, length);
            }

            os.flush();
            os.close();
            fis.close();
            Toast.makeText(getApplicationContext(), "Backup Successful!", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), "Backup Failed!", Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Returns a rotated copy and recycles the source, so the caller must replace its reference
     * with the result.
     */
    private static Bitmap rotateImage(Bitmap src, float degree) {

        // create new matrix object
        Matrix matrix = new Matrix();

        // setup rotation degree
        matrix.postRotate(degree);

        // return new bitmap rotated using matrix
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        src.recycle();
        return bmp;

    }
}
