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
        useRetrofitOnAndroid();
        super.onCreate();
    }

    /**
     * On Android's VM Retrofit hands Call callbacks to the main thread, and the screens rely on
     * it. It picks its platform once, by java.vm.name, when first used: here, before the app's
     * ApiClient, under the device's VM name (OkHttp, which reads the same name, is not touched).
     */
    private static void useRetrofitOnAndroid() {
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vmName);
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
