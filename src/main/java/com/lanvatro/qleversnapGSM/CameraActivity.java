/*
 * Runs a portrait camera screen where the user picks a container, ticket or material id, takes a
 * JPEG, saves it in the public Pictures/SnapApp folder and records it through DBHelper for a later
 * upload. On start it posts a get_containers request through Volley. ParseJson fills the container
 * spinner from the reply and caches names and ids in SharedPreferences, and the error listener
 * falls back to that cache. The inner CameraTwoPreview surface configures the shared mCameraTwo
 * field and releases it when the surface goes, and onResume then reopens it. A capture goes
 * through takePicture into the mPictureTwo callback, which writes the file, shows a preview dialog
 * and inserts the row; upload runs through SynchImagesActivity, and its result comes back as a
 * broadcast that updateUI turns into sync-button state.
 */
package com.lanvatro.qleversnapGSM;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends AppCompatActivity {
    private static final String TAG = "error";
    Bitmap bitmap = null;
    /**
     * env holds the active tab, one of "container", "ticket" or "material", and decides which list
     * the spinner, the add dialog and the saved row use. spinnerSelectedId stays "" until a
     * non-placeholder spinner entry is picked, and the capture button refuses to shoot while it is
     * empty.
     */
    String env,spinnerSelectedId="",imgName;
    Spinner spin;
    Button container, ticket, material;
    int i = 0;
    FrameLayout preview;
    Toolbar toolbar;
    String ticket_str;
    ImageView snapit,add,flashbtn,btn_sync,sync_btn_bg;
    RelativeLayout rl;
    Camera.PictureCallback rawCallback;
    Camera.ShutterCallback shutterCallback;
    RequestQueue mreRequestQueue;
    DBHelper dbHelper;
    /**
     * Cursor from dbHelper.checkDataExist(). Each refresh closes it and the helper before
     * reopening both. Its row count above zero is what switches the sync button to the
     * syncbuttonred image.
     */
    Cursor result;
    /**
     * Tracks whether mReceiver is registered, so onResume registers at most once and onPause
     * unregisters only what was registered.
     */
    boolean mIsReceiverRegistered = false;
    MyBroadcastReceiver mReceiver = null;
    /**
     * Filled by ParseJson in server order, so entry n matches spinner position n+1, behind the
     * placeholder. Stays null when only the offline cache was loaded, and the spinner listener
     * then reads ids from preferences.
     */
    ArrayList<GetContainer_Pojo> getContainerPojoArrayList;
    ProgressBar syncProgressBar;
    ArrayAdapter<String> container_adapter,ticket_adapter,material_adapter;
    /**
     * Backing lists for the three spinner adapters. Each one starts with a placeholder at position
     * 0 that never maps to an id.
     */
    ArrayList<String> container_values,ticket_values,material_values;
    /**
     * scontainer_values and contId are parallel lists: index k holds the container number and the
     * bcontId from the same server record.
     */
    ArrayList<String> scontainer_values, contId,stcontId;
    ArrayList<String> stcontainer_values;
    /**
     * Shown by makeJsonObjReqGetContains and dismissed in both its success and error listeners.
     */
    public static ProgressDialog progressDialog;
    public static SharedPreferences prefs;
    /**
     * Preference keys. sip names the server address override, and scontId is also used as a prefix
     * for one key per container, e.g. "contId" + "ABC1".
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String scontainer = "container";
    public static final String sip = "ip";
    public static final String scontId = "contId";
    SharedPreferences.Editor editor;
    /**
     * Set for a 2000 ms window by onBackPressed; a second back press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    String storeTypeOfContainer;

    /**
     * Torch state, 0 for off and 1 for on, flipped by checkState.
     */
    int flag=0;

    /**
     * Shared by the activity and CameraTwoPreview. It is null when Camera.open failed or after
     * surfaceDestroyed released it, which is why callers check it first.
     */
    private Camera mCameraTwo;
    private CameraTwoPreview mPreviewTwo;


    private SurfaceHolder mholderTwo;
    /**
     * Parameters read in surfaceCreated and reused by flashOn and flashOff, so a torch change also
     * resends the size, rotation and focus settings applied there.
     */
    Camera.Parameters param;
    private ImageView informationImageView;
    Boolean previewRunning;
    /**
     * True only between a successful preview start in surfaceChanged or onPictureTaken and the
     * next takePicture. Taps during a capture are therefore ignored until the JPEG callback resets
     * it.
     */
    private boolean safeToTakePicture = false;
    Camera.PictureCallback mPictureTwo;

    /**
     * Builds the UI, opens the camera before creating the preview surface so the surface callbacks
     * have a camera to set up, and starts the container download. Every listener registered here
     * reads and writes the shared fields above.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_two);
        informationImageView = findViewById(R.id.informationImageView);

        informationImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(CameraActivity.this, InformationActivity.class));
            }
        });
        prefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // Starts on the container tab; the spinner id then comes from the server container list.
        env = "container";


        container = findViewById(R.id.container);
        ticket = findViewById(R.id.tickets);
        material = findViewById(R.id.materials);
        snapit = findViewById(R.id.button_two_capture);
        add=findViewById(R.id.ticketaddButton);
        spin = findViewById(R.id.camspinner);
        flashbtn=findViewById(R.id.flashbtn);

        container_values = new ArrayList<String>();
        contId=new ArrayList<String>();
        scontainer_values=new ArrayList<String>();
        // Placeholder at position 0; the spinner listener skips position 0, so picking it never
        // sets an id.
        container_values.add("Select One");

        ticket_values = new ArrayList<String>();
        ticket_values.add("Select one");
        material_values = new ArrayList<String>();
        material_values.add("Select one");


        //initialize our cam view
        mCameraTwo = getCameraInstance();



        // getCameraInstance may return null. The preview is still added, and its surface and touch
        // callbacks return early while no camera is held.
        mPreviewTwo = new CameraTwoPreview(this, mCameraTwo);
        preview = findViewById(R.id.camera_two_preview);
        preview.addView(mPreviewTwo);

        rl = findViewById(R.id.captrRL);
        // Keeps the capture controls drawn above the SurfaceView that was just added to the
        // preview frame; onResume repeats this after swapping the preview.
        rl.bringToFront();
        dbHelper = new DBHelper(this);
        // This first cursor only decides the initial sync-button image below.
        result = dbHelper.checkDataExist();



        mreRequestQueue = Volley.newRequestQueue(this);


        // The request is asynchronous, so the log below prints only the placeholder. The spinner
        // is filled later, in ParseJson or the error listener.
        makeJsonObjReqGetContains();
        Log.e("container_values_start", container_values + "");


        btn_sync = findViewById(R.id.btn_sync);
        syncProgressBar = findViewById(R.id.sync_progressBar);
        syncProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.appBlueColor), PorterDuff.Mode.MULTIPLY);

        //check for database
        int count = result.getCount();
        Log.e("count", count + "");

        // Any stored row shows the syncbuttonred image so the user can see that uploads are
        // pending.
        if (count > 0) {
            Log.e("data exist", "yes");
            Log.e("count==", count + "");
            btn_sync.setImageResource(R.drawable.syncbuttonred);
        }

        btn_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isNetworkAvailable())
                {
                    // Closes the old cursor and helper and queries again, so the count includes
                    // rows inserted by captures since. A positive count disables the button and
                    // starts the upload; updateUI re-enables the button when the broadcast
                    // arrives.
                    result.close();
                    dbHelper.close();
                    dbHelper = new DBHelper(getApplicationContext());
                    result = dbHelper.checkDataExist();

                    int count = result.getCount();
                    Log.e("count===", count + "");
                    if (count > 0) {
                        btn_sync.setEnabled(false);
                        SynchImagesActivity.fetchCintainerSingledata(CameraActivity.this);
                        Log.e("data exist", "yes");
                        Log.e("count==", result.getCount() + "");
                        syncProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        // With nothing stored, the button goes back to the plain syncbutton image
                        // and the spinner is hidden.
                        btn_sync.setVisibility(View.VISIBLE);
                        btn_sync.setImageResource(R.drawable.syncbutton);
                        syncProgressBar.setVisibility(View.GONE);
                        Toast.makeText(CameraActivity.this, "Please take snap to synchronize",
                                Toast.LENGTH_LONG).show();
                    }
                }

                else
                {
                    Toast.makeText(CameraActivity.this, "You are offline",
                            Toast.LENGTH_LONG).show();
                }
            }
        });


        // created flashlight toggle button
        flashbtn.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // checkState ignores taps while no camera is open.
                checkState();
            }
        });

        //call popup dialog on add button
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);


                // Setting Dialog Title
                if (env == "ticket") {
                    builder.setTitle("Add Ticket");
                    builder.setMessage("Enter Ticket Number");
                } else {
                    builder.setTitle("Add Material");
                    builder.setMessage("Enter Material Number");
                }

                final EditText input = new EditText(getApplicationContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // Margins are in pixels, not dp, so the inset depends on screen density.
                lp.setMargins(130, 0, 30, 0);
                input.setLayoutParams(lp);
                input.setBackgroundColor(Color.WHITE);
                input.setTextColor(Color.BLACK);

                builder.setView(input);

                // Setting Positive "ADD" Button
                builder.setPositiveButton("ADD",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ticket_str = input.getText().toString();
                                // Empty text is rejected with a toast. Any other text, duplicates
                                // included, is appended to the list behind the ticket or material
                                // adapter, so it becomes a spinner choice and later serves as the
                                // saved id.
                                if(!ticket_str.equals("")) {
                                    if (env.equals("ticket")) {
                                        ticket_values.add(ticket_str);
                                        Toast.makeText(getApplicationContext(), "Ticket Number Added", Toast.LENGTH_SHORT).show();
                                    } else {
                                        material_values.add(ticket_str);
                                        Toast.makeText(getApplicationContext(), "Material Number Added", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), "Please fill the field", Toast.LENGTH_SHORT).show();
                                }
                                // Runs after both outcomes so capture-button visibility follows
                                // the current list.
                                taskCheck();
                            }
                        });

                // Setting Negative "CLOSE" Button
                builder.setNegativeButton("CLOSE",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                // Showing Alert Dialog
                builder.show();
            }
        });




        // Each adapter wraps its list object itself, not a copy, so later additions to the list
        // are what the spinner draws from.
        container_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, container_values);
        container_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ticket_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ticket_values);
        ticket_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        material_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, material_values);
        material_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spin.setAdapter(ticket_adapter);
        spin.setAdapter(material_adapter);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the id forces a fresh pick after a tab switch, so an id chosen on
                // another tab is never saved under this one.
                spinnerSelectedId = "";

                container.setBackgroundResource(R.drawable.snap_shape);

                container.setTextColor(Color.rgb(33, 33, 33));
                ticket.setBackgroundResource(R.drawable.non_select);
                ticket.setTextColor(Color.rgb(97, 97, 97));
                material.setBackgroundResource(R.drawable.non_select);
                material.setTextColor(Color.rgb(97, 97, 97));
                env = "container";

                // Hidden on the container tab because container ids come only from the server list
                // or its cache, never from typed input.
                add.setVisibility(View.INVISIBLE);
                taskCheck();
                spin.setAdapter(container_adapter);
            }
        });

        ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // storeTypeOfContainer is set only by the ticket and material tabs.
                storeTypeOfContainer = "TICKET";

                spinnerSelectedId = "";
                ticket.setBackgroundResource(R.drawable.snap_shape);
                ticket.setTextColor(Color.rgb(33, 33, 33));
                container.setBackgroundResource(R.drawable.non_select);
                container.setTextColor(Color.rgb(97, 97, 97));
                material.setBackgroundResource(R.drawable.non_select);
                material.setTextColor(Color.rgb(97, 97, 97));
                env = "ticket";
                add.setVisibility(View.VISIBLE);
                taskCheck();
                spin.setAdapter(ticket_adapter);
            }
        });

        material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeTypeOfContainer = "MATERIAL";

                spinnerSelectedId = "";
                material.setBackgroundResource(R.drawable.snap_shape);
                material.setTextColor(Color.rgb(33, 33, 33));
                ticket.setBackgroundResource(R.drawable.non_select);
                ticket.setTextColor(Color.rgb(97, 97, 97));
                container.setBackgroundResource(R.drawable.non_select);
                container.setTextColor(Color.rgb(97, 97, 97));
                env = "material";
                add.setVisibility(View.VISIBLE);
                taskCheck();
                spin.setAdapter(material_adapter);


            }
        });

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("env", env);
                if (env.equals("container")) {
                    // Position 0 is the placeholder and leaves the previous id in place.
                    if (position != 0) {

                        if (getContainerPojoArrayList != null) {
                            Log.e("getcontainer", "inget container" + getContainerPojoArrayList);

                            // Offset by one for the placeholder. For example, position 3 reads
                            // entry 2, the third container from the server.
                            spinnerSelectedId = getContainerPojoArrayList.get(position - 1).getBcontId();
                            Log.e("spinnerselect", spinnerSelectedId);
                        } else {

                            // each cached container number keeps its own id (see ParseJson)
                            spinnerSelectedId = prefs.getString(scontId + container_values.get(position), "");
                        }

                    }

                } else if (env.equals("ticket")) {
                    if (position != 0) {

                        // A ticket's id is the typed ticket text itself; no lookup is involved.
                        spinnerSelectedId = ticket_values.get(position);
                    }
                } else if (env.equals("material")) {
                    if (position != 0) {

                        spinnerSelectedId = material_values.get(position);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }


        });

        snapit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id blocks capture, so every saved row carries an id.
                if (spinnerSelectedId.equals("")) {
                    Toast.makeText(CameraActivity.this, "Please select an id", Toast.LENGTH_LONG).show();
                } else {
                    if (safeToTakePicture) {
                        // No raw callback; only the JPEG goes to mPictureTwo. The flag is cleared
                        // at once, so further taps do nothing until that callback sets it again.
                        mCameraTwo.takePicture(shutterCallback, null, mPictureTwo);
                        safeToTakePicture = false;


                        // After a fixed 4000 ms, not tied to the callback, it re-queries pending
                        // rows and starts the upload when online. The wait is meant to let
                        // onPictureTaken insert the new row first.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (isNetworkAvailable()) {
                                    result.close();
                                    dbHelper.close();
                                    dbHelper = new DBHelper(getApplicationContext());
                                    result = dbHelper.checkDataExist();

                                    int count = result.getCount();
                                    Log.e("count===", count + "");
                                    if (count > 0) {
                                        btn_sync.setEnabled(false);
                                        SynchImagesActivity.fetchCintainerSingledata(CameraActivity.this);
                                        Log.e("data exist", "yes");
                                        Log.e("count==", result.getCount() + "");

                                        syncProgressBar.setVisibility(View.VISIBLE);
                                    }

                                }
                            }
                        }, 4000);


                    }

                }
            }
        });
        // Only logs the shutter moment.
        shutterCallback = new Camera.ShutterCallback() {
            public void onShutter() {
                Log.i("Log", "onShutter'd");
            }
        };

        mPictureTwo = new Camera.PictureCallback() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

                // getOutputMediaFile returns null when the folder cannot be created; the preview
                // is restarted and the flag restored so the user can try again.
                File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);

                // Restarted first because the camera stops its preview after taking a picture, and
                // the preview must be running before the next takePicture.
                mCameraTwo.startPreview();
                if (pictureFile == null) {
                    Log.d(TAG, "Error creating media file, check storage permissions: ");
                    safeToTakePicture = true;
                    return;
                }

                Log.d("data", data + "");
                Log.e("File Path::", pictureFile + "");
                try {
                    // Writes the JPEG bytes unchanged; rotation is handled by the camera through
                    // setRotation and, for display only, by displayDialog.
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    fos.write(data);

                    Log.d(TAG, "successfully stored");
                    fos.close();

                    // The dialog decodes the same byte array and reads EXIF from the file just
                    // written, so it must run after the stream is closed.
                    displayDialog(data, pictureFile);

                    if (env.equals("container")) {
                        Log.e("spinnerid====",spinnerSelectedId);
                        // store image details in DB in local SQLite database
                        String path = pictureFile.toString();
                        // The uid joins the id and the path with slashes turned into dashes. For
                        // example, id 42 and path /a/SnapApp/IMG_t.jpg give
                        // "42-a-SnapApp-IMG_t.jpg".
                        String re = path.replace("/", "-");
                        String uid = spinnerSelectedId + re;
                        Log.e("uid===", uid);
                        dbHelper.InsertImageDetails("container", spinnerSelectedId, pictureFile.toString(), uid, "simple image");

                    } else if (env.equals("ticket")) {
                        String path = pictureFile.toString();
                        String re = path.replace("/", "-");
                        String uid = spinnerSelectedId + re;

                        dbHelper.InsertImageDetails("ticket", spinnerSelectedId, pictureFile.toString(), uid, "simple image");
                    } else {
                        String path = pictureFile.toString();
                        String re = path.replace("/", "-");
                        String uid = spinnerSelectedId + re;
                        dbHelper.InsertImageDetails("material", spinnerSelectedId, pictureFile.toString(), uid, "simple image");

                    }
                    // Re-queries after the insert so the sync button switches to the syncbuttonred
                    // image as soon as a row exists.
                    result.close();
                    dbHelper.close();
                    dbHelper = new DBHelper(getApplicationContext());
                    result = dbHelper.checkDataExist();

                    int count = result.getCount();
                    Log.e("count===", count + "");
                    if (count > 0) {
                        btn_sync.setImageResource(R.drawable.syncbuttonred);
                    }

                } catch (FileNotFoundException e) {
                    Log.d(TAG, "File not found: " + e.getMessage());
                } catch (IOException e) {
                    Log.d(TAG, "Error accessing file: " + e.getMessage());
                }
                safeToTakePicture = true;
            }
        };
    }

    /**
     * Decodes the captured bytes and shows them in a dark dialog. It rotates the bitmap only on
     * two manufacturers, using the EXIF orientation of the saved file.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void displayDialog(byte[] data, File pictureFile) {

        // Creating Dialog Window
        AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this, AlertDialog.THEME_HOLO_DARK);
        builder.setTitle("Image Preview");

        this.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        // Stays 0 when the EXIF read throws, so the picture is then shown without rotation.
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(pictureFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // ROTATE_270 and ROTATE_180 map to their own angle. Every other value,
            // ORIENTATION_NORMAL and the default included, maps to 90.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                default:
                    rotate = 90;
                    break;
            }

            Log.e("rotate===", "Exif orientation: " + orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Only Samsung and Motorola devices get the rotation matrix; for example, EXIF ROTATE_180
        // there turns the preview bitmap upside down. Other devices show the decoded bitmap as it
        // is.
        if(Build.MANUFACTURER.equalsIgnoreCase("samsung")||Build.MANUFACTURER.equalsIgnoreCase("motorola")) {

            Matrix matrix = new Matrix();
            Log.e("rotate", "" + rotate);
            matrix.postRotate(rotate);
            Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ImageView imageview = new ImageView(this);
            imageview.setImageBitmap(bmp2);
            builder.setView(imageview);
        }
        else{
            // Creating custom ImageView to show the image
            Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), null, true);
            ImageView imageview = new ImageView(this);
            imageview.setImageBitmap(bmp2);
            builder.setView(imageview);
        }

        // Setting Positive "Close" Button
        builder.setPositiveButton("Close",
                new DialogInterface.OnClickListener() {
                    // Empty handler; the dialog button dismisses the dialog by itself.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        // Showing Alert Dialog
        builder.show();
    }

    /**
     * Opens the default camera and starts its preview. It returns quietly on either failure, and
     * previewRunning is set only when both steps succeed.
     */
    private void start_camera() {
        try {
            mCameraTwo = Camera.open();//you can use open(int) to use different cameras
        } catch (RuntimeException e) {
            Log.e("error", "init_camera: " + e);
            return;
        }

        try {
            mCameraTwo.startPreview();
            previewRunning = true;
        } catch (Exception e) {
            Log.e("error", "init_camera: " + e);
            return;
        }
    }

    /**
     * Shows the capture button when the active tab's list has entries and hides it when that list
     * is empty. An env value outside the three tabs leaves visibility unchanged.
     */
    private void taskCheck() {
        if (env.equals("container")) {
            if (container_values.isEmpty()) {
                snapit.setVisibility(View.INVISIBLE);
            } else {
                snapit.setVisibility(View.VISIBLE);
            }
        } else if (env.equals("ticket")) {
            if (ticket_values.isEmpty()) {
                snapit.setVisibility(View.INVISIBLE);
            } else {
                snapit.setVisibility(View.VISIBLE);
            }
        } else if (env.equals("material")) {
            if (material_values.isEmpty()) {
                snapit.setVisibility(View.INVISIBLE);
            } else {
                snapit.setVisibility(View.VISIBLE);
            }
        }
    }

    //flash light controls
    public void checkState(){
        // A null camera leaves flag unchanged, so the torch state and flag stay in step.
        if (mCameraTwo == null) {
            return;
        }
        if(flag==0){
            flag=1;
            flashOn();
        }else if(flag==1){
            Log.e("in off","off");
            flag=0;
            flashOff();
        }
    }
    /**
     * Torch mode keeps the LED lit continuously; it uses param as set up in surfaceCreated.
     */
    public void flashOn() {
        param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        mCameraTwo.setParameters(param);
    }
    public void flashOff() {
        param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        mCameraTwo.setParameters(param);
    }

    /**
     * The only type getOutputMediaFile accepts; any other value returns null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    /** Create a File for saving an image */
    private static File getOutputMediaFile(int type){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The timestamp has one-second resolution, so two captures in the same second get the same
        // file name. The folder sits under the public Pictures directory of external storage.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "SnapApp");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // A failed mkdirs returns null; onPictureTaken then saves nothing.
            if (! mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        File mediaFile;
        // Names look like IMG_<yyyyMMdd_HHmmss>.jpg inside the SnapApp folder.
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * SurfaceView whose holder callbacks set up, restart and release the outer camera. It also
     * turns pinch gestures into zoom steps and a lifted single finger into an autofocus run.
     */
    public class CameraTwoPreview extends SurfaceView implements SurfaceHolder.Callback {
        /**
         * Finger spacing from the previous multi-touch event; zoom direction comes from comparing
         * against it.
         */
        float mDist = 0;

        public CameraTwoPreview(Context context, Camera camera) {
            super(context);
            // Writes the outer field, so the activity and the surface always act on the same
            // camera instance.
            mCameraTwo = camera;
            mholderTwo = getHolder();
            mholderTwo.addCallback(CameraTwoPreview.this);
            // Camera previews needed push buffers on older releases; later releases set the type
            // automatically.
            mholderTwo.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        /**
         * Reads the parameters into param, chooses a picture size, sets JPEG and focus options and
         * starts the preview on the new surface. It does nothing while no camera is held.
         */
        public void surfaceCreated(SurfaceHolder holder) {
            if (mCameraTwo == null) {
                return;
            }

            param = mCameraTwo.getParameters();
            param.setPreviewFrameRate(20);

            List<Camera.Size> previewSizes = param.getSupportedPreviewSizes();
            Camera.Size size = null;
            int i = 0;
            // Takes the first supported preview size, in list order, whose width is between 600
            // and 800. For example, widths 1920, 720, 640 pick 720. The match only decides which
            // branch sets the picture size; the preview size itself is not applied.
            for (Camera.Size previewSize : previewSizes) {

                if (previewSize.width >= 600 && previewSize.width <= 800) {
                    size = previewSize;

                    break;
                }
            }
            try {
                if (size != null) {
                    List<Camera.Size> supportedPictureSizes =
                            param.getSupportedPictureSizes();
                    // Picks the widest supported picture size; among equal widths the earlier
                    // entry wins. For example, widths 640, 1920, 1280 give 1920.
                    Camera.Size pictureSize = supportedPictureSizes.get(0);
                    for (i = 0; i < supportedPictureSizes.size(); i++) {
                        if (supportedPictureSizes.get(i).width > pictureSize.width) {
                            pictureSize = supportedPictureSizes.get(i);
                        }
                    }
                    param.setPictureSize(pictureSize.width, pictureSize.height);

                } else {
                    // With no match, the first preview size's dimensions are used as the picture
                    // size. Any exception here is caught, and setup goes on with the picture size
                    // unchanged.
                    if (!previewSizes.isEmpty()) {
                        if (previewSizes.size() > 0) {
                            size = previewSizes.get(0);
                        }
                    }
                    param.setPictureSize(size.width, size.height);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Quality 100 and the rotation of 90 below are sent to the camera together with the
            // focus mode in the single setParameters call.
            param.setJpegQuality(100);

            //For Portrait Mode
            param.setRotation(90);
            // Continuous picture focus runs on its own. Taps call autoFocus through handleFocus on
            // top of it.
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCameraTwo.setParameters(param);
            try {
                // The holder must be attached before startPreview, otherwise the preview has no
                // surface to draw on.
                mCameraTwo.setPreviewDisplay(holder);
                mCameraTwo.startPreview();
            }  catch (IOException e) {
                Log.d(TAG, "Error setting camera preview: " + e.getMessage());
            }

        }

        /**
         * Stops and releases the camera and nulls the field, so onResume opens a fresh instance
         * and the other callbacks skip work in the meantime.
         */
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mCameraTwo != null){
                mCameraTwo.setPreviewCallback(null);
                mCameraTwo.stopPreview();
                mCameraTwo.setPreviewCallback(null);
                mCameraTwo.release();
                mCameraTwo = null;
            }
        }

        /**
         * Restarts the preview for the new surface size with a 90-degree display orientation, and
         * only then allows capture.
         */
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Make sure to stop the preview before restarting it.

            if (mholderTwo.getSurface() == null || mCameraTwo == null){
                // preview surface or camera does not exist
                return;
            }

            // Portrait display orientation; it matches setRotation(90), which turns the saved
            // JPEGs the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                //For Portrait Mode
                mCameraTwo.setDisplayOrientation(90);
            }

            try {
                mCameraTwo.stopPreview();

            } catch (Exception e){
                // ignore: tried to stop a non-existent preview
            }

            try {
                mCameraTwo.setPreviewDisplay(mholderTwo);
                mCameraTwo.startPreview();
                // Capture is enabled only after the preview has really started; a failure leaves
                // the flag unchanged.
                safeToTakePicture = true;

            } catch (Exception e){
                Log.d(TAG, "Error starting camera preview: " + e.getMessage());
            }
        }

        /**
         * Returns false with no camera. Otherwise it consumes the event so the rest of the gesture
         * keeps arriving.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mCameraTwo == null) {
                return false;
            }
            Camera.Parameters params = mCameraTwo.getParameters();
            int action = event.getActionMasked();


            // Two or more pointers mean zoom; one pointer means focus.
            if (event.getPointerCount() > 1)
            {
                // handle multi-touch events
                if (action == MotionEvent.ACTION_POINTER_DOWN)
                {
                    // A second finger touching down sets the baseline spacing for the next move
                    // events.
                    mDist = getFingerSpacing(event);
                }
                else if (action == MotionEvent.ACTION_MOVE && params.isZoomSupported())
                {

                    // Autofocus is cancelled before each zoom step so a focus run does not overlap
                    // the zoom change.
                    mCameraTwo.cancelAutoFocus();
                    handleZoom(event, params);
                }
            }
            else
            {
                // handle single touch events
                if (action == MotionEvent.ACTION_UP)
                {
                    // Focus runs only when the finger lifts, not on touch down or move.
                    handleFocus(event, params);


                }
            }
            return true;
        }

        /**
         * Moves zoom by one step per move event in the direction of the spacing change, clamped to
         * 0..getMaxZoom(). For example, zoom 3 with max 10 and fingers moving apart gives 4; equal
         * spacing leaves 3.
         */
        private void handleZoom(MotionEvent event, Camera.Parameters params) {
            int maxZoom = params.getMaxZoom();
            int zoom = params.getZoom();
            float newDist = getFingerSpacing(event);
            if (newDist > mDist)
            {
                //zoom in
                if (zoom < maxZoom)
                    zoom++;
            }
            else if (newDist < mDist)
            {
                //zoom out
                if (zoom > 0)
                    zoom--;
            }
            // The baseline becomes this event's spacing, so each step compares consecutive events
            // rather than the start of the gesture.
            mDist = newDist;
            params.setZoom(zoom);
            mCameraTwo.setParameters(params);
        }

        /**
         * Starts one autoFocus run with an empty callback, but only when FOCUS_MODE_AUTO is among
         * the supported modes. The touch position is read but not passed to the camera.
         */
        public void handleFocus(MotionEvent event, Camera.Parameters params) {
            int pointerId = event.getPointerId(0);
            int pointerIndex = event.findPointerIndex(pointerId);
            // Get the pointer's current position
            float x = event.getX(pointerIndex);
            float y = event.getY(pointerIndex);

            List<String> supportedFocusModes = params.getSupportedFocusModes();
            // A null or auto-less focus list skips the request, since autoFocus is not supported
            // in that mode.
            if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            {
                mCameraTwo.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean b, Camera camera) {
                        // currently set to auto-focus on single touch
                    }
                });
            }
        }

        /** Determine the space between the first two fingers */
        private float getFingerSpacing(MotionEvent event)
        {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            // Straight-line distance between the first two pointers; offsets 3 and 4 give 5.
            return (float)Math.sqrt(x * x + y * y);
        }
    }

    /* Fetches all containers and their ids from the server */
    private void makeJsonObjReqGetContains() {
        // The server address comes from the "ip" preference, falling back to ConstantClass.baseUrl
        // when unset.
        String murl=prefs.getString(sip, ConstantClass.baseUrl);
        Log.e("ipadd51",murl);
        // Non-cancelable, so the user waits until one of the listeners dismisses it.
        progressDialog = new ProgressDialog(CameraActivity.this);
        progressDialog.setMessage("please wait.. Synchronizing..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        final Map<String, String> paramsForServer = new HashMap<>();
        // Body is {"task":"get_containers","apiKey":...} built from the map.
        paramsForServer.put("task", "get_containers");
        paramsForServer.put("apiKey", ConstantClass.apiKey);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, murl, new JSONObject(paramsForServer),
                new Response.Listener<JSONObject>() {
                    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            //Parsing json object response
                            //response will be a json object
                           ParseJson(response);
                        } catch (JSONException e) {
                            Log.e("errorresp===", e.getMessage());
                            e.printStackTrace();
                        }
                        // Dismissed even when parsing threw, so a bad reply does not leave the
                        // screen blocked.
                        progressDialog.dismiss();
                        Log.e("Json Array", response.toString());

                    }
                }, new Response.ErrorListener() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("error::", error.toString());
                // Offline fallback. The cached set comes from a HashSet, so spinner order can
                // differ from server order. The container id is then looked up by name from the
                // per-container preference keys, not by position.
                Set<String> set = prefs.getStringSet("container", null);

                if (set != null) {
                    stcontainer_values = new ArrayList<String>(set);
                    if (stcontainer_values.size() > 0) {
                        container_values.addAll(stcontainer_values);
                    }
                }
                // A new adapter over the same list, then taskCheck to refresh the capture button.
                container_adapter = new ArrayAdapter<String>(CameraActivity.this, android.R.layout.simple_spinner_item, container_values);
                container_adapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spin.setAdapter(container_adapter);
                taskCheck();
                Toast.makeText(CameraActivity.this, "You are offline!",
                        Toast.LENGTH_LONG).show();


            }
        }
        ) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Declares a JSON body; the charset entry is sent as a separate header.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("charset", "utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        mreRequestQueue.add(jsonObjRequest);
    }

    //JSON parser using getJSONArray method

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void ParseJson(JSONObject response) throws JSONException {
        //response will be a json object

        getContainerPojoArrayList = new ArrayList<>();

        // The status value arrives as a string and is parsed to an int.
        int status = Integer.parseInt(response.optString("status"));

        // Anything other than status 1 leaves the spinner at its placeholder and the cache
        // untouched, but the pojo list is still reset to empty.
        if (status == 1) {
            JSONArray container_list = response.getJSONArray("containers");
            String[] container = new String[container_list.length()];

            for (int i = 0; i < container_list.length(); i++) {
                GetContainer_Pojo getContainer_pojo = new GetContainer_Pojo();
                JSONObject containerDetails = (JSONObject) container_list.get(i);

                // Keeps the name list, the id list and the pojo list index-aligned with the server
                // array.
                scontainer_values.add(containerDetails.optString("containerNo"));
                contId.add(containerDetails.optString("bcontId"));
                getContainer_pojo.setBcontId(containerDetails.optString("bcontId"));
                getContainer_pojo.setbId(containerDetails.optString("bId"));
                getContainer_pojo.setBookingId(containerDetails.optString("bookingId"));
                getContainer_pojo.setContainerNo(containerDetails.optString("containerNo"));
                getContainer_pojo.setEntryTime(containerDetails.optString("entryTime"));
                getContainerPojoArrayList.add(getContainer_pojo);
            }
            Log.e("container values", scontainer_values + "" + contId);

            Set<String> simpleSet = new HashSet<String>();

            // Clear the previously stored containers
            if (prefs.getStringSet("container", null) != null) {
                // Removes the old name and id sets before new ones are stored, so no stale entries
                // survive.
                editor = prefs.edit();
                editor.remove("container");
                editor.remove("contId");
                editor.apply();
            }

            editor = prefs.edit();
            Set<String> scontainers = new HashSet<String>();
            Set<String> scontainerIds = new HashSet<String>();
            scontainers.addAll(scontainer_values);
            scontainerIds.addAll(contId);

            // Name and id sets are stored separately. HashSet collapses duplicates, so the sets
            // can hold fewer entries than the server sent.
            editor.putStringSet("container", scontainers);
            editor.putStringSet("contId", scontainerIds);
            // One key per container name holding its id. For example, containerNo "ABC1" with
            // bcontId "7" stores "contIdABC1" = "7". A repeated name keeps the id of its last
            // occurrence.
            for (int k = 0; k < contId.size(); k++) {
                editor.putString(scontId + scontainer_values.get(k), contId.get(k));
            }
            // commit writes synchronously, so the cache is on disk before the spinner is rebuilt.
            editor.commit();

            Log.e("scont", "" + scontainer_values);

            // Appended after the placeholder, which is what makes spinner position n match pojo
            // index n-1.
            container_values.addAll(scontainer_values);
            Log.e("cont", container_values + "");

            container_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, container_values);
            container_adapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spin.setAdapter(container_adapter);

            //call the method for snapit and sync button visibility
            taskCheck();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "yes");

        // surfaceDestroyed nulls the camera when the activity leaves the screen. Here a new camera
        // is opened and the preview view is swapped, so the new surface callbacks set it up.
        if (mCameraTwo == null) {
            mCameraTwo = getCameraInstance();
            // The old preview is removed first so only one SurfaceView and one set of holder
            // callbacks act on the camera.
            preview.removeView(mPreviewTwo);
            mPreviewTwo = new CameraTwoPreview(this, mCameraTwo);
            preview.addView(mPreviewTwo);
        }

        if (!mIsReceiverRegistered) {
            if (mReceiver == null) mReceiver = new MyBroadcastReceiver();
            // Listens for the sync action; because it is unregistered in onPause, broadcasts sent
            // while the screen is paused never reach updateUI.
            registerReceiver(mReceiver, new IntentFilter("com.lanvatro.qleversnap.SynchImagesActivity"));
            mIsReceiverRegistered = true;
        }

        rl = findViewById(R.id.captrRL);
        rl.bringToFront();
    }

    // this method used to take camera instance
    public static Camera getCameraInstance() {
        // Opens the default camera. Any exception from Camera.open, for example when the camera is
        // busy, is logged and yields null.
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
            Log.e(TAG, "Camera not available: " + e.getMessage());
        }
        return c; // returns null if camera is unavailable
    }

     /* BroadcastReceiver to receive sync status messages from SynchImagesActivity */

    public class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * Hands each sync broadcast to updateUI on the main thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("broadreciever", "yes");
            updateUI(intent);
        }
    }
    /**
     * "DATA" means the upload finished: the plain sync image returns, the spinner hides and the
     * button is re-enabled. "duplicate" and "failure" only re-enable the button. Any other message
     * changes nothing.
     */
    private void updateUI(Intent intent) {

        String msg = intent.getStringExtra("msg");
        Log.e("broadintent", msg);
        if (msg.equals("DATA")) {
            btn_sync.setImageResource(R.drawable.syncbutton);
            syncProgressBar.setVisibility(View.GONE);
            btn_sync.setEnabled(true);
        }
        else if(msg.equals("duplicate") || msg.equals("failure"))
        {
            btn_sync.setEnabled(true);
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so the receiver is registered only while the activity is in the
        // foreground.
        if (mIsReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
            mIsReceiverRegistered = false;
        }
    }

    /**
     * True only when an active network exists and reports itself connected; this gates both the
     * manual and the post-capture sync.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager)
                this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnected();

    }

    /**
     * The first press only shows a toast and arms the flag; a second press within 2000 ms runs the
     * default back behaviour.
     */
    @Override
    public void onBackPressed() {
        //quiting the application on back pressed twice
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast
                .LENGTH_SHORT).show();
        // Disarms the flag after 2000 ms, so a later single press starts over.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the notification posted under NotificationHandler.NOTIFICATION_ID when this
        // activity is destroyed.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NotificationHandler.NOTIFICATION_ID);
    }

}
