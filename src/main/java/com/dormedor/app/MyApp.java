/*
 * Application-wide state shared between screens. Checkout reads orderSkuList to list the items,
 * total them and build the order. It also reads and writes addrId so a chosen address survives
 * trips to the address screens, and its finish clears it again.
 */
package com.dormedor.app;

import android.app.Application;

import com.dormedor.app.vo.SimpleSkuVo;
import com.dormedor.app.vo.SkuJsonReadVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApp extends Application {
	/** recvid of the address picked while checking out; null outside check-out. */
	public String addrId;
	/** What the next order is made of. */
	public List<SimpleSkuVo> orderSkuList;
	/** Grid (true) or list, for the item list and street screens. */
	public boolean itemlist_layout_is_grid;
	/** Chosen option key per attribute name of the item being shown. */
	public Map<String, String> skuMap = new HashMap<String, String>();

	/**
	 * Starts the choices of the item being shown empty (an empty map selects the first SKU).
	 */
	public void setItem(SkuJsonReadVo _item) {
		skuMap = new HashMap<String, String>();
	}
}
