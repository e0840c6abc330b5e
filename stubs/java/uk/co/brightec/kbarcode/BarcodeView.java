// Stand-in for KBarcode (uk.co.brightec.kbarcode:kbarcode, not served by the registry). Only what
// the app calls. The camera is a device: this view takes its frames from the image file named by
// the Java system property "kbarcode.frame" (e.g. -Dkbarcode.frame=/path/to/qr.png), read every
// 500 ms from start until stop, and decodes the QR codes in it with ZXing.
package uk.co.brightec.kbarcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A scanner preview. Add it as an observer of a lifecycle: it reads frames while started. A frame
 * with one barcode is posted to getBarcode(), a frame with more than one to getBarcodes(); a frame
 * without any posts nothing.
 */
public class BarcodeView extends FrameLayout implements DefaultLifecycleObserver {
    private static final String TAG = "BarcodeView";
    private static final String FRAME_PROPERTY = "kbarcode.frame";
    private static final long FRAME_INTERVAL_MS = 500;

    private final MutableLiveData<Barcode> barcode = new MutableLiveData<>();
    private final MutableLiveData<List<Barcode>> barcodes = new MutableLiveData<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frameReader = this::readFrame;
    private final ImageView preview;
    private Options options = new Options.Builder().build();

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOptions(@NonNull Options options) {
        this.options = options;
    }

    @NonNull
    public LiveData<Barcode> getBarcode() {
        return barcode;
    }

    @NonNull
    public LiveData<List<Barcode>> getBarcodes() {
        return barcodes;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        handler.removeCallbacks(frameReader);
        handler.post(frameReader);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        handler.removeCallbacks(frameReader);
    }

    private void readFrame() {
        handler.postDelayed(frameReader, FRAME_INTERVAL_MS);

        String path = System.getProperty(FRAME_PROPERTY);
        Bitmap frame = path == null ? null : loadFrame(path);
        if (frame == null) {
            if (KBarcode.debugging)
                Log.d(TAG, "readFrame: no frame, " + FRAME_PROPERTY + "=" + path);
            return;
        }
        preview.setImageBitmap(frame);

        List<Barcode> found = decode(frame);
        if (KBarcode.debugging)
            Log.d(TAG, "readFrame: " + found.size() + " barcode(s) in " + path);
        if (found.size() == 1) {
            barcode.setValue(found.get(0));
        } else if (found.size() > 1) {
            barcodes.setValue(found);
        }
    }

    /**
     * Null when the file is missing or not an image.
     */
    @Nullable
    private static Bitmap loadFrame(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Only QR codes are read, and only if the options ask for them.
     */
    private List<Barcode> decode(Bitmap frame) {
        List<Barcode> found = new ArrayList<>();
        if (!options.readsFormat(Barcode.FORMAT_QR_CODE))
            return found;

        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            for (Result result : new QRCodeMultiReader().decodeMultiple(image)) {
                found.add(new Barcode(result.getText(), Barcode.FORMAT_QR_CODE));
            }
        } catch (NotFoundException e) {
            // No QR code in this frame
        }
        return found;
    }
}
