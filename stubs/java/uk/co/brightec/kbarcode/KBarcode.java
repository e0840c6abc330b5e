// Stand-in for KBarcode (uk.co.brightec.kbarcode:kbarcode, not served by the registry). Only what
// the app calls.
package uk.co.brightec.kbarcode;

/**
 * With debugging on, BarcodeView logs every frame it reads.
 */
public final class KBarcode {
    static boolean debugging;

    private KBarcode() {
    }

    public static void setDebugging(boolean debugging) {
        KBarcode.debugging = debugging;
    }
}
