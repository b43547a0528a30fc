/*
 * Starts the app in its host here, Robolectric: the server stand-in on a free port of this
 * machine, then the manifest's launcher activity; prints what its screen shows once the
 * container list has come in.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import android.app.Activity;
import android.widget.Spinner;

import com.lanvatro.qleversnapGSM.R;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.SnapServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        SnapServer server = AppHost.prepare(Files.createTempDirectory("snapserver").toFile());
        Activity screen = AppHost.start();
        Spinner ids = screen.findViewById(R.id.camspinner);
        System.out.println("Started " + screen.getClass().getSimpleName() + " against http://127.0.0.1:" + server.port() + "/api/");
        for (int i = 0; i < ids.getCount(); i++) {
            System.out.println("  id spinner: " + ids.getItemAtPosition(i));
        }
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        server.stop();
    }
}
