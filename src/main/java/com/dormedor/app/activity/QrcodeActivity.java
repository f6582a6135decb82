/*
 * Scans a code with the ScannerView and, once decoding finishes, turns the scanned item link into
 * a number and opens ItemReadActivity with it as the "itemid" extra. If the scanned text is not a
 * positive integer after stripping, it shows a toast and launches a fresh QrcodeActivity without
 * animation, then finishes this one. The scanner is paused and resumed along with the activity.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.huge.zxingscanner.OnDecodeCompletionListener;
import com.huge.zxingscanner.ScannerView;
import com.dormedor.app.R;

//二维码
public class QrcodeActivity extends Activity implements
		OnDecodeCompletionListener {

	private ScannerView scannerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		scannerView = (ScannerView) findViewById(R.id.scanner_view);
		// Registers this activity so onDecodeCompletion receives every decoded result.
		scannerView.setOnDecodeListener(this);
	}

	@Override
	public void onDecodeCompletion(String barcodeFormat, String barcode,
			Bitmap barcodeImage) {
		// 从商品链接中取出商品编号
		String code = barcode.replace("http://www.shop.example/item-", "");
		code = code.replace(".htm", "");
		int _itemid = 0;
		try {
			_itemid = Integer.parseInt(code);
		} catch (NumberFormatException e) {
			Toast.makeText(QrcodeActivity.this,
					"商品编码错误，扫描结果为：" + barcode + "，请重新扫描。", Toast.LENGTH_SHORT)
					.show();
			// Starting a new instance and finishing this one restarts scanning from scratch
			// instead of resuming the current view.
			QrcodeActivity.this.startActivity(new Intent(QrcodeActivity.this,
					QrcodeActivity.class));
			QrcodeActivity.this.overridePendingTransition(
					R.anim.no_anim_out, R.anim.no_anim_in);
			QrcodeActivity.this.finish();
			return;
		}
		// A parsed value of zero or less is handled the same way as unparseable text.
		if (_itemid > 0) {
			Intent _intent = new Intent(QrcodeActivity.this,
					ItemReadActivity.class);
			_intent.putExtra("itemid", String.valueOf(_itemid));
			startActivity(_intent);
			QrcodeActivity.this.finish();
		} else {
			Toast.makeText(QrcodeActivity.this,
					"商品编码错误，扫描结果为：" + barcode + "，请重新扫描。", Toast.LENGTH_SHORT)
					.show();
			QrcodeActivity.this.startActivity(new Intent(QrcodeActivity.this,
					QrcodeActivity.class));
			QrcodeActivity.this.overridePendingTransition(
					R.anim.no_anim_out, R.anim.no_anim_in);
			QrcodeActivity.this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the scanner's state in step with the activity lifecycle.
		scannerView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		scannerView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
