/*
 * A single-line TextView styled as a selectable chip, with an optional left icon looked up by
 * drawable resource name. It tracks its own selection on touch: a touch down selects it, a cancel
 * restores the earlier state, and each touch release calls the registered ChangedCheckCallBack
 * before normal TextView handling. It never deselects itself, so the owner must clear the
 * previously selected chip.
 */
package com.dormedor.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormedor.app.R;

/**
 * @Description:单个属性控件
 * 
 */
public class SkuView extends TextView {
	
	public interface ChangedCheckCallBack{
		public void ChangedCheck(SkuView attributeBtn);
	}
	
	private ChangedCheckCallBack mCallback;
	private boolean wasSelected;
	
	/**
	 * img_url must not be null; an empty string skips the icon lookup, and a name with no matching
	 * drawable gives identifier 0, which also skips it.
	 */
	public SkuView(Context context,String name,String img_url) {
		super(context);
		setText(name);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.WHITE);
		setTextSize(16.0f);
		setSingleLine(true);
		// Padding and margins here are raw pixels and are not scaled for density.
		setPadding(20, 6, 20, 6);
		
		if(!img_url.equals("")){
		    Resources mResources = context.getResources();  
		    String packageName = context.getApplicationInfo().packageName;  
		    int resourcesId = mResources.getIdentifier(img_url, "drawable", packageName);
		    
		    if(resourcesId!=0){
		    	try
		        {
		            Drawable drawable = getResources().getDrawable(resourcesId);
		            // Compound drawables are drawn at their bounds, so the icon needs setBounds;
		            // here it is fixed at 30 by 30 pixels.
		            drawable.setBounds(0, 0, 30, 30);
		            this.setCompoundDrawables(drawable,null,null,null);
		        }
		        catch(Resources.NotFoundException ex) {
		        	
		        }
		    }
		}
		
	    
		// Replaces the white background set above.
		setBackgroundResource(R.drawable.sku_button_style);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    params.setMargins(10, 0, 0, 10);
	    this.setLayoutParams(params);
	    setSelected(false);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean result = true;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				// Returning true consumes the down, so the move, up and cancel events that follow
				// keep coming to this view; super never sees the down.
				wasSelected = isSelected();
				setSelected(true);
				break;
			// A cancelled gesture gives back the state from before the down.
			case MotionEvent.ACTION_CANCEL :
				setSelected(wasSelected);
				result = super.onTouchEvent(event);
				break;
			// No break: after the callback, up falls through to the default branch so TextView
			// still handles it. The callback runs on every release, even one outside the view's
			// bounds.
			case MotionEvent.ACTION_UP :
				if(mCallback!=null)
					mCallback.ChangedCheck(this);
			default:
				result = super.onTouchEvent(event);
				break;
		}
		
		return result;
	}

	public void setCallback(ChangedCheckCallBack callBack) {
		mCallback = callBack;
	}
	
}
