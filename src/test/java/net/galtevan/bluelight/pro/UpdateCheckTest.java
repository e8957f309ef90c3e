package net.galtevan.bluelight.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import net.galtevan.bluelight.pro.util.VersionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Job 12: the update check, against the vendor's page served on this machine (stubs/hosts). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void aNewerPublishedVersionOpensTheUpdateDialog() throws Exception {
        byte[] page = Files.readAllBytes(Paths.get("stubs/app_version/blue_light_pro.html"));
        // A backlog of 0 lets the system choose the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/app_version/blue_light_pro.html", exchange -> {
            // The declared length equals the page size, so the client reads the whole body and
            // stops.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        AppHost host;
        try {
            // The check runs during start, so the server only needs to live until start returns;
            // finally stops it even if start throws.
            host = new AppHost().start();
        } finally {
            server.stop(0);
        }

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        Intent store = shadowOf(host.main.get()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=net.galtevan.bluelight.pro", store.getDataString());
        // Accepting the update also finishes the main activity.
        assertTrue(host.main.get().isFinishing());
    }

    @Test
    public void withoutTheServerThereIsNoDialogAndNoWait() throws Exception {
        AppHost host = new AppHost().start();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(host.main.get().isFinishing());

        long begin = System.nanoTime();
        assertFalse(new VersionChecker().isUpdateAvailable(host.app));
        // With nothing listening, the call must return false in under 5 seconds (5_000_000_000
        // ns).
        assertTrue(System.nanoTime() - begin < 5_000_000_000L);
    }

    @Test
    public void aVersionWithASuffixOrAPageThatStallsIsNoUpdate() throws Exception {
        // A one-element array lets the handler lambda see the page change; setting it to null
        // later switches the server to stalling.
        byte[][] page = {"<html>\n<body>\nversion:\n3.0.6-beta\n</body>\n</html>\n".getBytes()};
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/app_version/blue_light_pro.html", exchange -> {
            if (page[0] == null) {
                // Accepts and answers, then sends no body.
                exchange.sendResponseHeaders(200, 1000);
                exchange.getResponseBody().flush();
                try {
                    // Holds the exchange open until finally counts the latch down, so the client
                    // gets headers but waits for 1000 body bytes that never come.
                    release.await();
                } catch (InterruptedException e) {
                }
            } else {
                exchange.sendResponseHeaders(200, page[0].length);
                exchange.getResponseBody().write(page[0]);
            }
            exchange.close();
        });
        // A cached pool lets the stalled exchange hold one thread while other requests are served;
        // without an executor, handlers run on the server's single dispatcher thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        try {
            AppHost host = new AppHost().start();
            // The page advertises 3.0.6-beta, and that suffixed version must not produce the
            // dialog.
            assertNull(ShadowDialog.getLatestDialog());
            assertFalse(host.main.get().isFinishing());

            page[0] = null;
            // Running the check on its own thread lets get cap the wait at 30 seconds, so a hang
            // fails with a timeout instead of blocking.
            FutureTask<Boolean> check = new FutureTask<>(() -> new VersionChecker().isUpdateAvailable(host.app));
            new Thread(check).start();
            assertFalse(check.get(30, TimeUnit.SECONDS));
        } finally {
            // Releases the stalled handler before the server is stopped.
            release.countDown();
            server.stop(0);
        }
    }
}
