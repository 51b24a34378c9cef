/*
 * Base for the Robolectric tests. Each test points the JVM's HTTP proxy properties at a
 * FileServer, so the app's requests for Home_Link and Update_Link are answered from a local folder
 * whatever host they name. Background AsyncTask work runs inline, and idle() drains the main
 * looper, so by the time launch() returns the update check has finished. Its toast, popup or
 * fallback page can then be asserted directly. The proxy properties are saved before each test and
 * put back afterwards, and any started server is stopped.
 */
package com.selrazo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.selrazo.View.MainActivity;

import fileserver.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Launches MainActivity as the app starts, with the stubs/ file server as the HTTP proxy. */
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FileServer server;
    private String proxyHost, proxyPort;
    protected MainActivity activity;
    protected WebView webView;

    @Before
    public void runTasksInline() {
        // Runs AsyncTask background work on the calling thread, so network I/O finishes
        // synchronously. Results posted back to the main thread still wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        proxyHost = System.getProperty("http.proxyHost");
        proxyPort = System.getProperty("http.proxyPort");
    }

    @After
    public void stopServer() {
        // server stays null when launch() was never called or was given null.
        if (server != null) server.stop();
        restore("http.proxyHost", proxyHost);
        restore("http.proxyPort", proxyPort);
    }

    private static void restore(String key, String value) {
        // A null saved value means the property was absent before the test, so it is cleared
        // rather than set.
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    /** A site folder whose big/app.json is the given text. */
    protected Path site(String appJson) throws IOException {
        Path root = folder.getRoot().toPath();
        Files.createDirectories(root.resolve("big"));
        Files.write(root.resolve("big/app.json"), appJson.getBytes(StandardCharsets.UTF_8));
        return root;
    }

    protected static final Path SAMPLE_SITE = Paths.get("stubs/site");

    /** Serves root (null: no server answers), starts the app and lets its update check answer. */
    protected MainActivity launch(Path root) throws IOException {
        int port;
        if (root == null) {
            // Binding a server and stopping it at once leaves a port nothing listens on. Requests
            // through that proxy are then refused, which is the no-network case.
            FileServer closed = new FileServer(folder.getRoot().toPath());
            port = closed.port();
            closed.stop();
        } else {
            server = new FileServer(root);
            port = server.port();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // setup() drives the activity through create and resume, so onCreate's page load and
        // update check start here.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        webView = activity.findViewById(R.id.webView);
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected float alpha() {
        return activity.getWindow().getAttributes().alpha;
    }
}
