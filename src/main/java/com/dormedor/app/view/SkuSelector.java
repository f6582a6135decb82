/*
 * Builds one labelled row of SkuView chips from a key-to-label map and tracks the selected chip by
 * its index. The first entry is selected at build time, and its key is stored in the app-wide
 * skuMap under this selector's name. Each chip reports a touch release through its callback. When
 * that chip is not the current one, the old chip is deselected, selectedIndex moves and the
 * overridable callback hook runs.
 */
package com.dormedor.app.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormedor.app.MyApp;
import com.dormedor.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description:属性选择器
 * 
 */
public class SkuSelector extends LinearLayout {

	private SkuLayout containerLayout;
	private Context context;
	private TextView attriName;
	/**
	 * Chips are kept in map iteration order, and a chip's tag is its index in this list, which the
	 * callback uses to reach the previous chip.
	 */
	private List<SkuView> radioBtnList = new ArrayList<SkuView>();
	private Map<String, String> attriDetailList;
	/**
	 * Starts at 0 to match the chip selected in initView.
	 */
	private int selectedIndex = 0;
	private String name;

	public SkuSelector(Context context, String AttrName, Map<String, String> nameMap) {
		super(context,null);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.attribute_mywidget_layout, this, true);
		containerLayout = (SkuLayout) findViewById(R.id.attri_radiogrouplayout);
		attriName = (TextView) findViewById(R.id.attriname);
		attriName.setText(AttrName);
		setName(AttrName);
		attriDetailList = nameMap;
		initView();
		
	}
	
	public void initView(){
		int n=0;
		//设置attributes内容
		for (Map.Entry<String, String> entry : attriDetailList.entrySet()) {
			// The map value becomes the label, and the lowercased key becomes the drawable name
			// that SkuView tries to resolve.
			SkuView attriBtn = new SkuView(context,entry.getValue(),entry.getKey().toLowerCase());
			attriBtn.setTag(n);
			attriBtn.setContentDescription(entry.getKey());
			if(n==0) {
				attriBtn.setSelected(true);
				
				// The context must be an Activity whose application is MyApp, or these casts throw
				// ClassCastException.
				Activity _activity =( Activity) context;
				MyApp app = (MyApp) _activity.getApplication();
				
				app.skuMap.put(getName(), entry.getKey());
				
			}
			
			attriBtn.setCallback(new SkuView.ChangedCheckCallBack() {
				
				@Override
				public void ChangedCheck(SkuView attributeBtn) {
					// The tag was set from n, an Integer, so this parse gives back the chip's
					// index.
					int tag = Integer.valueOf(attributeBtn.getTag().toString());
					
					// A release on the chip that is already selected does nothing; the new chip
					// was already selected by SkuView on touch down.
					if(tag!=selectedIndex){
						radioBtnList.get(selectedIndex).setSelected(false);
						selectedIndex = tag;
						callback(attributeBtn);
					}
				}
			});
			
			radioBtnList.add(attriBtn);
			containerLayout.addView(attriBtn);
			n++;
		}
	}

	/**
	 * Empty hook called after selectedIndex moves; subclasses can override it, and in this class
	 * skuMap is written only for the first entry.
	 */
	public void callback(SkuView attributeBtn){
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
