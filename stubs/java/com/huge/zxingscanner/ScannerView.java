// Stand-in for the QR scanner's camera view: a plain view; a run plays the camera by calling the registered listener.
package com.huge.zxingscanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ScannerView extends View {
	private OnDecodeCompletionListener listener;

	public ScannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDecodeListener(OnDecodeCompletionListener listener) {
		this.listener = listener;
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
