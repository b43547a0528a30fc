/*
 * Runs the queue's upload rules through the camera screen's sync button, against a server on a
 * loopback port. syncQueuedPhoto queues one photo, presses sync and waits until the queue is
 * empty, the button is enabled again and the notification has stopped being ongoing. The last test
 * uses its own server that answers 500 to every request, so it can count the uploads the app sends
 * before it gives up on a row. It then checks that the row moved to the failed table is not sent
 * again once a working server is back.
 */
package com.lanvatro.qleversnapGSM;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import server.SnapServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The upload queue's rules, run from the camera screen's sync button. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File uploads;
    String path;

    /** Queues one photo and runs the sync button until the queue is empty. */
    void syncQueuedPhoto(String task, String id) throws Exception {
        // A new folder and server on each call keep the uploads of one test apart from the next.
        uploads = tmp.newFolder();
        SnapServer server = AppHost.prepare(uploads);
        Activity camera = AppHost.start();
        // The photo is queued after start, so it reaches the queue without going through the
        // camera.
        path = InformationScreenTest.queuePhoto(task, id, "IMG_1.jpg");
        camera.findViewById(R.id.btn_sync).performClick();
        AppHost.runUntil(() -> CameraScreenTest.queue().getCount() == 0 && camera.findViewById(R.id.btn_sync).isEnabled()
                && CameraScreenTest.uploadFinished(camera));
        server.stop();
    }

    @Test
    public void acceptedPhotoIsUploadedWithItsPictureAndDeleted() throws Exception {
        syncQueuedPhoto("ticket", "T-9");
        BufferedImage uploaded = ImageIO.read(new File(uploads, "IMG_1.jpg"));
        // The file stored on the server must decode as a 640 by 480 image.
        assertEquals(640, uploaded.getWidth());
        assertEquals(480, uploaded.getHeight());
        assertFalse(new File(path).exists());
    }

    @Test
    public void rowOfUnknownContainerIsDropped() throws Exception {
        // Container id 99 is not one the server knows. The row is dropped and its file deleted
        // without anything being uploaded.
        syncQueuedPhoto("container", "99");
        assertEquals(0, uploads.list().length);
        assertFalse(new File(path).exists());
    }

    @Test
    public void rowThatKeepsFailingIsSentSixTimesThenMovedToFailedTable() throws Exception {
        // AppHost.prepare runs for its setup and its server is stopped at once, so only the
        // failing server below answers.
        AppHost.prepare(tmp.newFolder()).stop();
        AtomicInteger sent = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // Only multipart requests count as image uploads; any other request is answered
            // without being counted.
            if (exchange.getRequestHeaders().getFirst("Content-Type").startsWith("multipart")) {
                sent.incrementAndGet();
            }
            // A 500 with a length of -1 sends the status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        AppHost.pointAt(failing.getAddress().getPort());
        Activity camera = AppHost.start();
        InformationScreenTest.queuePhoto("material", "M-1", "IMG_1.jpg");
        InformationScreenTest.queuePhoto("container", "7", "IMG_2.jpg");
        View sync = camera.findViewById(R.id.btn_sync);
        sync.performClick();
        DBHelper db = new DBHelper(camera);
        // Waits until exactly one row is in the failed table and the sync has ended.
        AppHost.runUntil(() -> db.duplicateTableCursor().getCount() == 1 && sync.isEnabled() && CameraScreenTest.uploadFinished(camera));
        failing.stop(0);
        // Six multipart sends are counted in all. The material row is the one moved to the failed
        // table, and the container row stays in the queue.
        assertEquals(6, sent.get());
        assertEquals(1, CameraScreenTest.queue().getCount());
        Cursor failed = db.duplicateTableCursor();
        assertTrue(failed.moveToFirst());
        assertEquals("material", failed.getString(1));

        uploads = tmp.newFolder();
        SnapServer server = AppHost.prepare(uploads);
        // With the working server back, the next sync uploads only IMG_2.jpg. The row in the
        // failed table is not sent again.
        sync.performClick();
        AppHost.runUntil(() -> CameraScreenTest.queue().getCount() == 0 && sync.isEnabled() && CameraScreenTest.uploadFinished(camera));
        server.stop();
        assertEquals(Arrays.asList("IMG_2.jpg"), Arrays.asList(uploads.list()));
    }
}
