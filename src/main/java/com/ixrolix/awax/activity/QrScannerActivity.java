/*
 * Scans QR codes with the back camera and returns the first decoded value exactly 12 characters
 * long as a "key" extra with RESULT_OK, then finishes. Camera permission is checked on each
 * resume; when missing it is requested, and a refusal or the back button ends the screen with
 * RESULT_CANCELED. With permission, the barcode view follows the activity lifecycle, and both its
 * single-barcode and multi-barcode LiveData feed validate.
 */
package com.ixrolix.awax.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixrolix.awax.R;

import uk.co.brightec.kbarcode.Barcode;
import uk.co.brightec.kbarcode.BarcodeView;
import uk.co.brightec.kbarcode.Options;

public class QrScannerActivity extends AppCompatActivity {

    private static final int PERMISSIONS_REQUEST_CAMERA = 155;

    BarcodeView barcodeView;
    TextView help;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);

        findViewById(R.id.backButton).setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        help = findViewById(R.id.help);

        barcodeView = findViewById(R.id.view_barcode);

        // Options are set in onCreate, before startPreviewOrReqPermissions attaches the view to
        // the lifecycle.
        Options options = new Options.Builder()
                .cameraFacing(CameraCharacteristics.LENS_FACING_BACK)
                // QR code format only
                .barcodeFormats(new int[]{Barcode.FORMAT_QR_CODE})
                .previewScaleType(0)
                .build();

        barcodeView.setOptions(options);
    }

    @Override
    public void onResume() {
        super.onResume();

        startPreviewOrReqPermissions();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void startPreviewOrReqPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    PERMISSIONS_REQUEST_CAMERA);
        } else {
            // Adding the view as a lifecycle observer lets it start and stop with the activity.
            getLifecycle().addObserver(barcodeView);

            barcodeView.getBarcode().observe(this, barcode -> {
                // Handle a single barcode
                validate(barcode.getRawValue());
            });

            barcodeView.getBarcodes().observe(this, barcodes -> {
                // Handle for multiple barcodes
                for (Barcode barcode : barcodes) {
                    // validate finishes the activity on the first match and returns true, so later
                    // barcodes in the same batch are skipped.
                    if (validate(barcode.getRawValue())) {
                        break;
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            // An empty grantResults means the request was interrupted; it is treated as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPreviewOrReqPermissions();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private boolean validate(String rawValue) {
        // Only the length is checked; any 12-character QR content is accepted and left for
        // PromocodeActivity to format and submit.
        if (rawValue != null && rawValue.length() == 12) {
            Log.d("DEVLOG", "validate: 12'");
            Intent intent = new Intent();
            intent.putExtra("key", rawValue);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return false;
    }
}
