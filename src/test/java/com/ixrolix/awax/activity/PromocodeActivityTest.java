/*
 * Drives PromocodeActivity by reaching it from SplashScreen with the promocode auth status, and
 * checks each way a key arrives: typed, passed on the launch intent, scanned from a QR image or
 * restored from a picked folder. Every route ends in assertRefused, which waits for the refusal
 * and checks that exactly one more key request reached the test server, that nothing was stored as
 * granted and that no main screen started. requests counts server calls by path over the whole
 * run, so tests compare counts taken before and after. The restore dialog's endless raindrops are
 * handled by pausing the Choreographer and moving the clock by hand.
 */
package com.ixrolix.awax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.R;
import com.ixrolix.awax.SplashScreen;
import com.ixrolix.awax.TestAwaxApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The key screen, reached from the start (SplashScreen with the stored "promocode" status), against
 * the server stand-in, which refuses every key and trial.
 */
@RunWith(RobolectricTestRunner.class)
public class PromocodeActivityTest {

    /**
     * The server's refusal text; matched with startsWith so anything appended after it does not
     * matter.
     */
    private static final String REFUSED_KEY = "This key is not valid";

    /** Runs the main looper (and its clock, for frames) until the condition holds, 10 s at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round runs 20 ms of looper time and sleeps 50 ms of real time so background network
        // threads can progress; 200 rounds give about 10 s. It returns quietly on timeout, so
        // callers assert the condition again afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
    }

    static long requests(String path) {
        // Counts every matching path since the shared server started, hence the before and after
        // counts in each test.
        return TestAwaxApp.server.requests().stream().filter(path::equals).count();
    }

    /**
     * Stores the promocode status before SplashScreen reads it, adds the key extra only when
     * given, and builds PromocodeActivity from the splash's own intent so that extra reaches it.
     */
    private PromocodeActivity fromSplash(String promocode) {
        LocalStorage.setAuthStatus(SplashScreen.AUTH_STATUS_PROMOCODE);
        Intent launch = new Intent(ApplicationProvider.getApplicationContext(), SplashScreen.class);
        if (promocode != null) launch.putExtra("promocode", promocode);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PromocodeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PromocodeActivity.class, next).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The key was asked for once more, the refusal shows, and nothing was granted. */
    private static void assertRefused(PromocodeActivity activity, long keyRequestsBefore) throws InterruptedException {
        await(() -> text(activity, R.id.alert_promocode_msg).startsWith(REFUSED_KEY));
        assertTrue(text(activity, R.id.alert_promocode_msg).startsWith(REFUSED_KEY));
        // Exactly one more request, so a key sent twice fails here.
        assertEquals(keyRequestsBefore + 1, requests("/api/checkKeyAndDevice"));
        assertTrue(activity.findViewById(R.id.qrButton).isShown());
        // An empty code and a status other than complete mean no licence was granted; "" is only
        // getAuthStatus's default.
        assertEquals("", LocalStorage.getLicense().code);
        assertNotEquals(SplashScreen.AUTH_STATUS_COMPLETE, LocalStorage.getAuthStatus(""));
        // Drains every activity the screen started, so the main screen cannot hide behind another
        // start.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            assertNotEquals(new ComponentName(activity, MainScreenActivity.class), started.getComponent());
    }

    @Test
    public void typedKeyRegistersTheDeviceAndShowsTheRefusalAndAShortKeyIsNotSent() throws Exception {
        PromocodeActivity activity = fromSplash(null);
        TextView code = activity.findViewById(R.id.edit_code);
        long before = requests("/api/checkKeyAndDevice");

        // Eleven characters are one short: nothing is sent and the help text stays.
        code.setText("ABCDEFGHIJK");
        // The sleep and idle give any delayed or background send time to happen before the count
        // is compared.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(before, requests("/api/checkKeyAndDevice"));
        assertEquals(activity.getString(R.string.promocode_text_about_code), text(activity, R.id.alert_promocode_msg));

        code.setText("ABCDEFGHIJKL");
        // Twelve characters are shown as three groups of four separated by two spaces.
        assertEquals("ABCD  EFGH  IJKL", code.getText().toString());
        assertRefused(activity, before);
        // Sending the key also registered the stored device id with the server.
        assertTrue(TestAwaxApp.server.devices().contains(LocalStorage.getDeviceUID()));
    }

    @Test
    public void trialRefusalShowsAsToast() throws Exception {
        PromocodeActivity activity = fromSplash(null);
        long before = requests("/api/getTrial");
        activity.findViewById(R.id.trialButton).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("A trial is not available from this test server.", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, requests("/api/getTrial"));
        // A refused trial leaves the key field empty.
        assertEquals("", text(activity, R.id.edit_code));
    }

    @Test
    public void keyFromTheLaunchIntentIsFilledInAndSent() throws Exception {
        // The count is taken before fromSplash because the key from the intent is sent during
        // setup.
        long before = requests("/api/checkKeyAndDevice");
        PromocodeActivity activity = fromSplash("QWERTYUIOPAS");
        assertEquals("QWER  TYUI  OPAS", text(activity, R.id.edit_code));
        assertRefused(activity, before);
    }

    private static void writeQr(File file, String text) throws Exception {
        // Encodes the text as a 200 by 200 QR matrix; set modules become black pixels and the rest
        // white, then the image is written as PNG.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++) image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
        ImageIO.write(image, "png", file);
    }

    @Test
    public void scannedKeyComesBackAndIsSent() throws Exception {
        // With the camera allowed, the button opens the scanner directly instead of asking for
        // permission.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        PromocodeActivity activity = fromSplash(null);
        activity.findViewById(R.id.qrButton).performClick();
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QrScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(PromocodeActivity.REQUEST_CODE_BUY_KEY, scan.requestCode);

        File frame = File.createTempFile("frame", ".png");
        // The frame file's path is published through this property before the scanner is built;
        // rewriting the file is what the scanner sees next.
        System.setProperty("kbarcode.frame", frame.getPath());
        try {
            writeQr(frame, "NOT A KEY");
            QrScannerActivity scanner = Robolectric.buildActivity(QrScannerActivity.class, scan.intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // A code that is not a key leaves the scanner open.
            assertFalse(scanner.isFinishing());

            writeQr(frame, "ZXCVBNMASDFG");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // A twelve-character code finishes the scanner with RESULT_OK and the key in the "key"
            // extra.
            assertTrue(scanner.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
            Intent result = shadowOf(scanner).getResultIntent();
            assertEquals("ZXCVBNMASDFG", result.getStringExtra("key"));

            long before = requests("/api/checkKeyAndDevice");
            shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result);
            assertEquals("ZXCV  BNMA  SDFG", text(activity, R.id.edit_code));
            assertRefused(activity, before);
        } finally {
            // Clearing the property and deleting the file keep later tests from reading this
            // frame.
            System.clearProperty("kbarcode.frame");
            frame.delete();
        }
    }

    /**
     * A picked folder holding the files the app backs up, answering the document queries
     * DocumentFile makes (Robolectric hands providers the pre-O query form, which DocumentsProvider
     * refuses, so this is a plain provider; the files' contents are registered with the resolver).
     */
    public static class BackupFolder extends ContentProvider {
        /**
         * Names the two files the picked folder holds; each name is also its document id.
         */
        static final String[] FILES = {"device.txt", "key.txt"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // MatrixCursor uses the caller's projection, and RowBuilder.add by column name skips
            // any column not in it.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A children listing returns both files; any other query returns one row for the
            // document named in the uri.
            boolean children = "children".equals(uri.getLastPathSegment());
            for (String name : children ? FILES : new String[]{DocumentsContract.getDocumentId(uri)}) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(Document.COLUMN_DOCUMENT_ID, name);
                row.add(Document.COLUMN_DISPLAY_NAME, name);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * A new UTF-8 stream over the given text.
     */
    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void dismissingTheRestoreDialogStopsItsRaindrops() {
        PromocodeActivity activity = fromSplash(null);
        // Paused, frames run only as the clock is moved, so the raindrops' endless animation
        // cannot stall an idle.
        ShadowChoreographer.setPaused(true);
        activity.findViewById(R.id.restoreKeyButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View drop = dialog.findViewById(R.id.raindrop1);
        // 6 s of frames so the drop has moved before the dialog is cancelled.
        frames(6000);
        dialog.findViewById(R.id.cancel).performClick();
        float y = drop.getTranslationY();
        frames(15000);
        // Zero tolerance: after cancelling, the drop must not move at all over the next 15 s.
        assertEquals(y, drop.getTranslationY(), 0f);
    }

    /** Moves the clock a frame at a time, so that paused frames run as they come. */
    private static void frames(int ms) {
        // 20 ms steps, so 6000 ms is 300 frames, each run as its time comes.
        for (int t = 0; t < ms; t += 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void keyRestoredFromAFolderIsFilledInAndSent() throws Exception {
        // Registers BackupFolder under the authority the tree uri below names.
        Robolectric.setupContentProvider(BackupFolder.class, "backup.folder");
        Uri tree = DocumentsContract.buildTreeDocumentUri("backup.folder", "root");
        ShadowContentResolver resolver = shadowOf(ApplicationProvider.getApplicationContext().getContentResolver());
        // Contents are registered per document uri, which is what the app opens for each listed
        // file.
        resolver.registerInputStream(DocumentsContract.buildDocumentUriUsingTree(tree, "device.txt"), stream("restored-device"));
        resolver.registerInputStream(DocumentsContract.buildDocumentUriUsingTree(tree, "key.txt"), stream("RESTOREDKEY1"));

        PromocodeActivity activity = fromSplash(null);
        // The dialog's raindrops fall forever; unpaused, Robolectric would run their frames
        // without end on each idle. Paused, frames come as the clock moves (await).
        ShadowChoreographer.setPaused(true);
        activity.findViewById(R.id.restoreKeyButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Select closes the dialog and starts the system folder picker for a result.
        dialog.findViewById(R.id.select).performClick();
        assertFalse(dialog.isShowing());
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());

        long before = requests("/api/checkKeyAndDevice");
        // Returning the tree uri makes the screen read both files: key.txt fills the field and
        // device.txt becomes the stored device id.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals("REST  ORED  KEY1", text(activity, R.id.edit_code));
        assertEquals("restored-device", LocalStorage.getDeviceUID());
        assertRefused(activity, before);
    }
}
