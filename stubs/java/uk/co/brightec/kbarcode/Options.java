// Stand-in for KBarcode (uk.co.brightec.kbarcode:kbarcode, not served by the registry). Only what
// the app calls.
package uk.co.brightec.kbarcode;

import androidx.annotation.NonNull;

/**
 * Which barcode formats BarcodeView looks for; none given means every format it reads.
 */
public class Options {
    private final int[] barcodeFormats;

    private Options(int[] barcodeFormats) {
        this.barcodeFormats = barcodeFormats;
    }

    boolean readsFormat(int format) {
        if (barcodeFormats.length == 0)
            return true;
        for (int barcodeFormat : barcodeFormats) {
            if (barcodeFormat == format)
                return true;
        }
        return false;
    }

    public static class Builder {
        private int[] barcodeFormats = new int[0];

        /**
         * Has no effect: the frames come from an image file, not a camera.
         */
        @NonNull
        public Builder cameraFacing(int cameraFacing) {
            return this;
        }

        @NonNull
        public Builder barcodeFormats(@NonNull int[] barcodeFormats) {
            this.barcodeFormats = barcodeFormats.clone();
            return this;
        }

        /**
         * Has no effect: the frame is always shown cropped to fill the view.
         */
        @NonNull
        public Builder previewScaleType(int previewScaleType) {
            return this;
        }

        @NonNull
        public Options build() {
            return new Options(barcodeFormats);
        }
    }
}
