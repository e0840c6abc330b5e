package com.ixrolix.awax;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.net.BindException;
import java.net.URL;
import java.nio.file.Paths;

import stubserver.StubServer;

/**
 * Robolectric runs this in place of the manifest's AwaxApp (its "Test" + class name rule). Before
 * the app's own onCreate it does what the device has ready: the default FirebaseApp, which
 * FirebaseInitProvider makes before Application.onCreate, and the app's server, here the stand-in
 * from stubs/server on the port R.string.server_url names.
 */
public class TestAwaxApp extends AwaxApp {

    public static StubServer server;

    @Override
    public void onCreate() {
        // Firebase's background threads fail under Robolectric; without a default handler that
        // can end the test JVM.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.err.println(thread + ": " + e));
        }
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
        startServer(getString(R.string.server_url));
        androidRetrofit();
        super.onCreate();
    }

    /**
     * Retrofit picks its platform from java.vm.name: on Android ("Dalvik") it hands Callback
     * results to the main looper, elsewhere to OkHttp's threads. Robolectric's JVM is not Dalvik,
     * so the platform is chosen while the property says so, as on a device.
     */
    private static void androidRetrofit() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private static synchronized void startServer(String serverUrl) {
        if (server != null) return;
        try {
            server = new StubServer(new URL(serverUrl).getPort(), Paths.get("stubs/server/data"));
            server.start();
        } catch (BindException e) {
            // Already listening: started by hand, or by another Robolectric sandbox in this JVM.
            server = null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
