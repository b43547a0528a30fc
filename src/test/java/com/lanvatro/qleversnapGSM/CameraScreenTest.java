/*
 * Drives the camera screen under Robolectric against a local upload server, checking the id
 * spinner, photo capture and queueing, the mode buttons, focus and zoom, the sync button and the
 * upload notification. setUp gives each test a new uploads folder and a server from
 * AppHost.prepare, start opens the screen afterwards, and tearDown stops the server and clears the
 * busy-camera flag. The helpers click views and then idle the main looper so that posted work runs
 * before the asserts. The static queue, notification and uploadFinished helpers are also used by
 * the other test classes.
 */
package com.lanvatro.qleversnapGSM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import camera.ShadowDeviceCamera;
import host.AppHost;
import server.SnapServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    SnapServer server;
    File uploads;
    Activity camera;

    @Before
    public void setUp() throws Exception {
        uploads = tmp.newFolder("uploads");
        // The server has to exist before start, because the screen fills its spinner from it at
        // launch (see startFillsIdsFromServerAndCachesThem).
        server = AppHost.prepare(uploads);
    }

    @After
    public void tearDown() {
        server.stop();
        // ShadowDeviceCamera keeps busy in a static field, so it is reset here as well. Otherwise
        // a test that failed while busy was set would leave Camera.open throwing in every later
        // test.
        ShadowDeviceCamera.setBusy(false);
    }

    void start() throws Exception {
        camera = AppHost.start();
    }

    <T extends View> T view(int id) {
        return camera.findViewById(id);
    }

    void choose(int position) throws Exception {
        Spinner spinner = view(R.id.camspinner);
        spinner.setSelection(position);
        // The spinner may report the new position only later, so runUntil waits for it. The idle
        // that follows runs whatever the selection posted to the main looper.
        AppHost.runUntil(() -> spinner.getSelectedItemPosition() == position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void snap() throws Exception {
        // ShadowDeviceCamera.takePicture posts the JPEG callback to the main looper. The idle
        // below is what delivers the photo to the app.
        view(R.id.button_two_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Cursor queue() {
        // Opens a new DBHelper on the application on every call and returns queryImage's cursor
        // over the queued rows.
        return new DBHelper(RuntimeEnvironment.getApplication()).queryImage();
    }

    int syncImage() {
        // Reports which drawable resource the sync button image was created from. The tests expect
        // syncbutton when nothing waits and syncbuttonred while a photo is queued.
        return shadowOf(((ImageView) view(R.id.btn_sync)).getDrawable()).getCreatedFromResId();
    }

    static Notification notification(Activity activity) {
        // Id 1 is NotificationHandler.NOTIFICATION_ID. The result is null until an upload has
        // posted its notification.
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    String notificationTitle() {
        return notification(camera) == null ? null : notification(camera).extras.getString(Notification.EXTRA_TITLE);
    }

    /** The last upload's onFinish has run, so nothing of it is left for the next test. */
    static boolean uploadFinished(Activity activity) {
        // A missing notification counts as not finished. In the code shown, the ongoing flag is
        // cleared only by finishNotification, so a posted notification without that flag means the
        // upload reached its end.
        return notification(activity) != null && (notification(activity).flags & Notification.FLAG_ONGOING_EVENT) == 0;
    }

    static List<String> items(Spinner spinner) {
        // Includes the placeholder at position 0, so three container ids give four items.
        String[] items = new String[spinner.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (String) spinner.getItemAtPosition(i);
        }
        return Arrays.asList(items);
    }

    @Test
    public void startFillsIdsFromServerAndCachesThem() throws Exception {
        start();
        assertTrue(camera instanceof CameraActivity);
        // mCameraTwo is private, so the test reads it by reflection. isPreviewing shows that the
        // preview was started at launch.
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(camera, "mCameraTwo")).isPreviewing());
        assertEquals(Arrays.asList("Select One", "MSCU1234565", "TGHU9876543", "CAIU5551234"), items(view(R.id.camspinner)));
        // The same three numbers are saved under "container" in the shared prefs, and the offline
        // start reads them from there.
        assertEquals(new HashSet<>(Arrays.asList("MSCU1234565", "TGHU9876543", "CAIU5551234")),
                CameraActivity.prefs.getStringSet("container", null));
    }

    @Test
    public void offlineStartShowsCachedContainersAndEachKeepsItsId() throws Exception {
        start();
        // The first start fills the cache. With the server stopped, the second start must build
        // the spinner from the prefs alone and show the offline toast.
        server.stop();
        start();
        assertEquals("You are offline!", ShadowToast.getTextOfLatestToast());
        Spinner spinner = view(R.id.camspinner);
        assertEquals(4, spinner.getAdapter().getCount());
        for (int i = 1; i < 4; i++) {
            choose(i);
            snap();
        }
        Cursor rows = queue();
        assertEquals(3, rows.getCount());
        // The queued bcontId is the server id for the chosen number, not the number itself, stored
        // with a space on each side. For example, TGHU9876543 is queued as " 8 ".
        Map<String, String> ids = Map.of("MSCU1234565", " 7 ", "TGHU9876543", " 8 ", "CAIU5551234", " 12 ");
        for (int i = 0; i < 3; i++) {
            rows.moveToPosition(i);
            // Rows were queued in spinner order 1 to 3, so row i matches position i + 1; the
            // offset skips the placeholder.
            String number = (String) spinner.getItemAtPosition(i + 1);
            assertEquals(number, ids.get(number), rows.getString(rows.getColumnIndex("bcontId")));
        }
    }
    @Test
    public void modeButtonsMarkTheModeShowPlusAndSwitchLists() throws Exception {
        start();
        view(R.id.tickets).performClick();
        assertEquals(View.VISIBLE, view(R.id.ticketaddButton).getVisibility());
        assertEquals(Arrays.asList("Select one"), items(view(R.id.camspinner)));
        // The selected mode button gets the snap_shape background and the others non_select.
        assertEquals(R.drawable.snap_shape, shadowOf(view(R.id.tickets).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.non_select, shadowOf(view(R.id.container).getBackground()).getCreatedFromResId());
        view(R.id.materials).performClick();
        assertEquals(View.VISIBLE, view(R.id.ticketaddButton).getVisibility());
        view(R.id.container).performClick();
        assertEquals(View.INVISIBLE, view(R.id.ticketaddButton).getVisibility());
        // Going back to container mode brings back the placeholder plus the three ids.
        assertEquals(4, ((Spinner) view(R.id.camspinner)).getAdapter().getCount());
    }

    AlertDialog addNumber(String number, int button) {
        view(R.id.ticketaddButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(number);
        // The EditText is the dialog's custom view, so the typed number is set before the button
        // is pressed.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void plusAddsTicketNumbersRefusesEmptyAndCloseCancels() throws Exception {
        start();
        view(R.id.tickets).performClick();
        addNumber("T-100", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Ticket Number Added", ShadowToast.getTextOfLatestToast());
        addNumber("", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please fill the field", ShadowToast.getTextOfLatestToast());
        // The negative button closes the dialog without adding anything. The empty entry is
        // refused too, so only T-100 reaches the list.
        assertFalse(addNumber("T-200", AlertDialog.BUTTON_NEGATIVE).isShowing());
        assertEquals(Arrays.asList("Select one", "T-100"), items(view(R.id.camspinner)));
    }

    @Test
    public void snapWithoutIdAsksForOne() throws Exception {
        start();
        snap();
        assertEquals("Please select an id", ShadowToast.getTextOfLatestToast());
        // A snap taken while the spinner is on its placeholder queues no row.
        assertEquals(0, queue().getCount());
    }

    @Test
    public void snapSavesPhotoShowsPreviewQueuesItAndSyncsFourSecondsLater() throws Exception {
        start();
        assertEquals(R.drawable.syncbutton, syncImage());
        choose(2);
        snap();
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SnapApp").listFiles();
        assertEquals(1, saved.length);
        // The name is IMG_, eight digits, an underscore, six digits and .jpg.
        assertTrue(saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        // The saved file must equal AppHost.PHOTO byte for byte, which shows the app wrote the
        // JPEG data unchanged.
        assertTrue(Arrays.equals(Files.readAllBytes(AppHost.PHOTO.toPath()), Files.readAllBytes(saved[0].toPath())));
        assertEquals("Image Preview", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        Cursor row = queue();
        assertTrue(row.moveToFirst());
        // Columns 1 to 3 are task, bcontId and imgUrl. Position 2 is TGHU9876543, so its id 8 is
        // stored as " 8 ", and the path is padded in the same way.
        assertEquals("container", row.getString(1));
        assertEquals(" 8 ", row.getString(2));
        assertEquals(" " + saved[0].getPath() + " ", row.getString(3));
        // The red icon marks that a photo is waiting to be sent.
        assertEquals(R.drawable.syncbuttonred, syncImage());

        // Moving the main looper clock on by four seconds fires the sync that the snap scheduled.
        // runUntil then polls until the row is gone, the icon is back to normal and the
        // notification is no longer ongoing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppHost.runUntil(() -> queue().getCount() == 0 && syncImage() == R.drawable.syncbutton && uploadFinished(camera));
        assertEquals(1, uploads.list().length);
        // After a successful upload the local photo file is deleted as well.
        assertFalse(saved[0].exists());
    }

    @Test
    public void flashTurnsTorchOnThenOff() throws Exception {
        start();
        Camera device = ReflectionHelpers.getField(camera, "mCameraTwo");
        view(R.id.flashbtn).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, device.getParameters().getFlashMode());
        view(R.id.flashbtn).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, device.getParameters().getFlashMode());
    }

    MotionEvent touch(int action, float... xy) {
        // The floats come in x,y pairs, one pair per pointer. Four floats give two pointers, with
        // ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with pressure and size 1 and every other field 0.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchFocusesAndPinchZooms() throws Exception {
        start();
        Camera device = ReflectionHelpers.getField(camera, "mCameraTwo");
        View preview = ((android.view.ViewGroup) view(R.id.camera_two_preview)).getChildAt(0);
        // A single-finger ACTION_UP on the preview's first child requests autofocus.
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 200));
        assertTrue(shadowOf(device).hasRequestedAutoFocus());

        // The pointer index 1 is shifted into the action's upper bits, which makes this the down
        // event of the second finger.
        int secondFingerDown = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The fingers start about 28 px apart. Two moves spread them to about 71 and 141 px, which
        // the next assert expects to give zoom 2; closing them to about 42 px should then give
        // zoom 1.
        preview.dispatchTouchEvent(touch(secondFingerDown, 100, 200, 120, 220));
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 150, 250));
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 200, 300));
        assertEquals(2, device.getParameters().getZoom());
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 130, 230));
        assertEquals(1, device.getParameters().getZoom());
        // A new pinch that lands wide and closes zooms out from its first move.
        preview.dispatchTouchEvent(touch(secondFingerDown, 100, 200, 400, 500));
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 350, 450));
        assertEquals(0, device.getParameters().getZoom());
    }

    @Test
    public void cameraBusyAtStartIsOpenedOnResumeInOnePreview() throws Exception {
        // With busy set, Camera.open throws during setup, so the screen starts without an open
        // camera. Clearing busy before the resume below lets the camera open there.
        ShadowDeviceCamera.setBusy(true);
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).setup();
        ShadowDeviceCamera.setBusy(false);
        camera = screen.get();
        // Waits until the static progressDialog is no longer showing before touching any views.
        AppHost.runUntil(() -> !CameraActivity.progressDialog.isShowing());
        ViewGroup preview = view(R.id.camera_two_preview);
        // Flash and focus are pressed while no camera was opened at launch. The test passes as
        // long as neither one throws.
        view(R.id.flashbtn).performClick();
        preview.getChildAt(0).dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 200));

        // Pause and resume open the camera. The preview group must still hold exactly one child,
        // and the snap after it must queue one row.
        screen.pause().resume();
        assertEquals(1, preview.getChildCount());
        choose(1);
        snap();
        assertEquals(1, queue().getCount());
    }

    @Test
    public void syncButtonUploadsQueueAndNotifies() throws Exception {
        start();
        view(R.id.btn_sync).performClick();
        // With an empty queue the sync button only shows a toast.
        assertEquals("Please take snap to synchronize", ShadowToast.getTextOfLatestToast());
        choose(1);
        snap();
        view(R.id.btn_sync).performClick();
        // The notification is posted while the upload runs and carries the title set by
        // createNotification.
        AppHost.runUntil(() -> notification(camera) != null);
        assertEquals("Uploading image", notificationTitle());
        AppHost.runUntil(() -> queue().getCount() == 0 && syncImage() == R.drawable.syncbutton && uploadFinished(camera));
        assertEquals("Upload completed", notificationTitle());
        assertEquals(1, uploads.list().length);

        // With no active network, the next press reports that the device is offline.
        shadowOf((ConnectivityManager) camera.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        view(R.id.btn_sync).performClick();
        assertEquals("You are offline", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedUploadWithoutNetworkNotifiesFailure() throws Exception {
        start();
        choose(1);
        snap();
        // The server is stopped before the press and the network is dropped right after it, so the
        // attempt fails. The row must stay queued, the notification must show the failure and the
        // button must be enabled again.
        server.stop();
        view(R.id.btn_sync).performClick();
        shadowOf((ConnectivityManager) camera.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppHost.runUntil(() -> uploadFinished(camera) && view(R.id.btn_sync).isEnabled());
        assertEquals("Upload failed", notificationTitle());
        assertEquals("Connection Failed!! Please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(1, queue().getCount());
    }

    @Test
    public void snapWhileAnUploadIsUnansweredLeavesSyncBusyUntilTheQueueIsSent() throws Exception {
        start();
        choose(1);
        snap();
        // A ServerSocket on a free loopback port accepts the upload's connection but answers
        // nothing, which holds the request open. The 20-second timeout limits how long accept
        // waits.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            slow.setSoTimeout(20000);
            // Directs the app's requests to this port until it is pointed elsewhere.
            AppHost.pointAt(slow.getLocalPort());
            view(R.id.btn_sync).performClick();
            try (Socket upload = slow.accept()) {
                // the snap's own sync runs four seconds on, while the upload has no answer yet
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                // While the first upload has no answer, the button stays disabled and red, even
                // after the scheduled sync has come due.
                assertFalse(view(R.id.btn_sync).isEnabled());
                assertEquals(R.drawable.syncbuttonred, syncImage());
                // The app is pointed back at the real server before the 500 is sent. The queue can
                // then only empty if a later attempt reaches that server after the failure.
                AppHost.pointAt(server.port());
                // A 500 with an empty body ends the held request as a failure.
                upload.getOutputStream().write("HTTP/1.1 500 Busy\r\nContent-Length: 0\r\n\r\n".getBytes());
                AppHost.runUntil(() -> queue().getCount() == 0 && view(R.id.btn_sync).isEnabled() && uploadFinished(camera));
            }
        }
        assertEquals(1, uploads.list().length);
    }

    @Test
    public void backTwiceExitsAndInfoOpensList() throws Exception {
        start();
        view(R.id.informationImageView).performClick();
        // The info button starts InformationActivity.
        assertEquals(InformationActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        camera.onBackPressed();
        // The first back press only shows a warning and leaves the screen open; the second one
        // finishes it.
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
    }
}
