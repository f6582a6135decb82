/*
 * A numeric stepper view that inflates a text field and two buttons into itself. Both buttons
 * share one click listener that moves an int between a minimum and a maximum. Each click first
 * re-reads the typed text, then steps down or up within the bounds, writes the result back and
 * notifies the optional CallBackNum. At a bound it shows a toast and returns without notifying.
 * _currentValue changes only on a click or through set_currentValue, so typing alone does not
 * change what get_currentValue returns.
 */
package com.dormedor.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dormedor.app.R;

public class NumSelectView extends LinearLayout {

	private Context _context;
	/**
	 * Public, so callers can read or style the field directly; it is assigned only when
	 * initWidgets runs inside the constructor.
	 */
	public EditText _etNum;
	private Button _btnAdd, _btnReduce;
	/**
	 * The bounds are inclusive and default to 1..1000000; the setters below neither clamp
	 * _currentValue nor refresh the text.
	 */
	private int _minValue = 1;
	private int _maxValue = 1000000;
	private int _currentValue = 1;
	private CallBackNum mCallback;
	
	public interface CallBackNum{
		public void ChangedCheck();
	}

	public NumSelectView(Context context) {
		super(context, null);
		_context = context;
		// Inflation must come before initWidgets, since the lookups there find views added by this
		// call.
		LayoutInflater.from(_context).inflate(R.layout.widget_numeric_step,this);
		initWidgets();
		addListener();

	}

	private void initWidgets() {
		_etNum = (EditText) findViewById(R.id.etNum_widget_numeric_step);
		_btnAdd = (Button) findViewById(R.id.btnAdd_widget_numeric_step);
		_btnReduce = (Button) findViewById(R.id.btnReduce_widget_numeric_step);
		_etNum.setText(String.valueOf(_currentValue));
	}

	private void addListener() {
		_btnAdd.setOnClickListener(view_onClick);
		_btnReduce.setOnClickListener(view_onClick);
	}

	public void set_minValue(int _minValue) {
		this._minValue = _minValue;
	}

	public void set_maxValue(int _maxValue) {
		this._maxValue = _maxValue;
	}

	/**
	 * Writes the text without checking the bounds; the next click re-reads this text and steps
	 * from it.
	 */
	public void set_currentValue(int _currentValue) {
		this._currentValue = _currentValue;
		_etNum.setText(String.valueOf(_currentValue));
	}

	public int get_minValue() {
		return _minValue;
	}

	public int get_maxValue() {
		return _maxValue;
	}

	public int get_currentValue() {
		return _currentValue;
	}

	private final OnClickListener view_onClick=new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The typed text is read back first, so manual edits are the base for the step. A text
			// that is not an int, such as an empty one, leaves the last value as the base.
			try {
				_currentValue = Integer.parseInt(_etNum.getText().toString());
			} catch (NumberFormatException nfe) {
			}
			switch (v.getId()) {
			case R.id.btnReduce_widget_numeric_step:
				if (_currentValue > _minValue)
					_currentValue--;
				else {
					Toast.makeText(_context, "已经最小了", Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			case R.id.btnAdd_widget_numeric_step:
				if (_currentValue < _maxValue)
					_currentValue++;
				else {
					Toast.makeText(_context, "已经最大了", Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			}

			// Example with min 1 and max 1000000: a typed 5000000 becomes 4999999 on Reduce, which
			// fails this check, so the field keeps its old text while _currentValue holds 4999999
			// and the callback still runs.
			if (_currentValue <= _maxValue && _currentValue >= _minValue)
				_etNum.setText(String.valueOf(_currentValue));
			
			// The callback gets no arguments; a listener reads get_currentValue to learn the new
			// value.
			if(mCallback!=null)
				mCallback.ChangedCheck();
		}
	};

	public void setCallback(CallBackNum callBack) {
		mCallback = callBack;
	}
}
