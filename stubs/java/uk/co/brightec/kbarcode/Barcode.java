// Stand-in for KBarcode (uk.co.brightec.kbarcode:kbarcode, not served by the registry). Only what
// the app calls.
package uk.co.brightec.kbarcode;

import androidx.annotation.Nullable;

/**
 * One barcode found in a frame: its text and its format (FORMAT_QR_CODE is 256).
 */
public class Barcode {
    public static final int FORMAT_QR_CODE = 256;

    private final String rawValue;
    private final int format;

    Barcode(String rawValue, int format) {
        this.rawValue = rawValue;
        this.format = format;
    }

    @Nullable
    public String getRawValue() {
        return rawValue;
    }

    public int getFormat() {
        return format;
    }
}
