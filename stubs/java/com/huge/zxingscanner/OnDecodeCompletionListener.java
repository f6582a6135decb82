// Stand-in for the QR scanner's listener: told the format, text and picture of a decoded code.
package com.huge.zxingscanner;

import android.graphics.Bitmap;

public interface OnDecodeCompletionListener {
	void onDecodeCompletion(String barcodeFormat, String barcode, Bitmap barcodeImage);
}
