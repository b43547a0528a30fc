/*
 * Drives the list screen of queued photos under Robolectric: listing, filtering by task, opening a
 * photo, syncing or deleting one row, and database backup and restore. Each test queues rows with
 * queuePhoto before openList, because the list reads the queue when it opens. openList reaches the
 * screen as a user would, by starting the camera screen and firing the intent its info button
 * sends. row lays out the RecyclerView before asking for a holder. setUp and tearDown give each
 * test its own uploads folder and server.
 */
package com.lanvatro.qleversnapGSM;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import server.SnapServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InformationScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    SnapServer server;
    File uploads;
    Activity list;
    RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        uploads = tmp.newFolder("uploads");
        server = AppHost.prepare(uploads);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Queues a photo as the camera screen does: the file in Pictures/SnapApp and its row. */
    static String queuePhoto(String task, String id, String name) throws Exception {
        // Uses the Pictures/SnapApp folder where the camera screen saves its photos, so the app
        // finds these files where it expects them.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SnapApp");
        folder.mkdirs();
        File photo = new File(folder, name);
        Files.copy(AppHost.PHOTO.toPath(), photo.toPath());
        String path = photo.toString();
        // The uid is the id followed by the path with every / replaced by -, the same form
        // DBHelperTest passes to InsertImageDetails.
        new DBHelper(RuntimeEnvironment.getApplication()).InsertImageDetails(task, id, path, id + path.replace("/", "-"), "simple image");
        return path;
    }

    /** From the app's start, the info button opens the list screen. */
    void openList() throws Exception {
        Activity camera = AppHost.start();
        camera.findViewById(R.id.informationImageView).performClick();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        // The list activity is built from the intent the camera screen actually sent.
        list = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        rows = list.findViewById(R.id.informationRecyclerView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    View row(int position) {
        // The RecyclerView has no view holders until it has been measured and laid out, so it is
        // laid out in a 1000 by 2000 box before the lookup.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    TextView cell(int position, int id) {
        return row(position).findViewById(id);
    }

    void filter(int item) {
        list.findViewById(R.id.shortImageView).performClick();
        // Runs the popup menu item directly by its id, as if it had been tapped.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void listsQueuedPhotosAndFiltersByTask() throws Exception {
        String path = queuePhoto("container", "7", "IMG_1.jpg");
        queuePhoto("ticket", "T-1", "IMG_2.jpg");
        queuePhoto("material", "M-1", "IMG_3.jpg");
        openList();
        // Three queued rows give three items. The id cell shows the padded " 7 ", while the path
        // cell is trimmed before the comparison.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(" 7 ", cell(0, R.id.bconId_TV).getText().toString());
        assertEquals("container", cell(0, R.id.task_TV).getText().toString());
        assertEquals(path, cell(0, R.id.image_path).getText().toString().trim());
        assertEquals("View Image", cell(0, R.id.imageUrl_TV).getText().toString());

        int[] filters = {R.id.container, R.id.ticket, R.id.material};
        String[] tasks = {"container", "ticket", "material"};
        for (int i = 0; i < 3; i++) {
            // Each task filter leaves just its own row, and "all" brings back all three.
            filter(filters[i]);
            assertEquals(1, rows.getAdapter().getItemCount());
            assertEquals(tasks[i], cell(0, R.id.task_TV).getText().toString());
        }
        filter(R.id.all);
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void viewImageOpensPhotoThroughFileProvider() throws Exception {
        String path = queuePhoto("ticket", "T-1", "IMG_1.jpg");
        openList();
        cell(0, R.id.imageUrl_TV).performClick();
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        // The photo is shared through a content URI from the app's provider authority with a read
        // grant. Reading that URI must return the queued file's bytes.
        assertEquals("com.lanvatro.qleversnapGSM.provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()),
                list.getContentResolver().openInputStream(view.getData()).readAllBytes());
    }

    @Test
    public void syncOneRowUploadsItAndItLeavesTheList() throws Exception {
        queuePhoto("container", "7", "IMG_1.jpg");
        String other = queuePhoto("material", "M-1", "IMG_2.jpg");
        openList();
        // Syncing row 0 uploads only IMG_1.jpg. That row then leaves the list and the material row
        // remains.
        cell(0, R.id.sync_single_data_TV).performClick();
        assertEquals("Single item Sync Started", ShadowToast.getTextOfLatestToast());
        AppHost.runUntil(() -> "Single item Sync Finished".equals(ShadowToast.getTextOfLatestToast())
                && CameraScreenTest.uploadFinished(list));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(other, cell(0, R.id.image_path).getText().toString().trim());
        assertArrayEquals(new String[]{"IMG_1.jpg"}, uploads.list());
    }

    @Test
    public void deleteRemovesTheRowFromTheQueue() throws Exception {
        queuePhoto("container", "7", "IMG_1.jpg");
        queuePhoto("ticket", "T-1", "IMG_2.jpg");
        openList();
        // Deleting the ticket row at position 1 removes it from both the list and the queue.
        row(1).findViewById(R.id.delete).performClick();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("container", cell(0, R.id.task_TV).getText().toString());
        assertEquals(1, new DBHelper(list).queryImage().getCount());
    }

    @Test
    public void backupThenRestoreBringsDeletedRowsBack() throws Exception {
        queuePhoto("container", "7", "IMG_1.jpg");
        openList();
        list.findViewById(R.id.fab_restore_database).performClick();
        // A restore before any backup fails with "Import Failed!".
        assertEquals("Import Failed!", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.fab_save_database).performClick();
        assertEquals("Backup Successful!", ShadowToast.getTextOfLatestToast());
        // The backup writes snap.db to the root of external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "snap.db").length() > 0);

        row(0).findViewById(R.id.delete).performClick();
        assertEquals(0, rows.getAdapter().getItemCount());
        // The restore brings back the row deleted after the backup and refreshes the list.
        list.findViewById(R.id.fab_restore_database).performClick();
        assertEquals("Import Successful!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("container", cell(0, R.id.task_TV).getText().toString());
    }

    @Test
    public void backReturnsToCameraScreen() throws Exception {
        openList();
        list.onBackPressed();
        // Back starts the camera screen and finishes the list screen.
        assertEquals(CameraActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }
}
