/*
 * Picks one SKU from a list by matching a selection map of attribute name to option id. A null map
 * returns the first SKU, so the list must then be non-empty. Any null value in the map returns
 * null. Otherwise the first SKU whose JSON attributes contain every map entry is returned, or null
 * if none do. For example, {color=3, size=7} matches a SKU listing color/3, size/7 and further
 * attributes. An empty map matches the first SKU.
 */
package com.dormedor.app.tools;

import com.dormedor.app.vo.SkuJsonVo;
import com.dormedor.app.vo.SkuVo;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class SkuTool {
	public static SkuVo skuGet(Map<String, String> sku_name,List<SkuVo> sku_list){
		SkuVo tmp_sku;
		if(sku_name==null){
			tmp_sku=sku_list.get(0);
		}else{
			if(skuCheck(sku_name)){
				for (int i = 0; i < sku_list.size(); i++) {
					SkuVo _sku=sku_list.get(i);
					if(skuAttrCheck(sku_name,_sku.getSku_json())){
						tmp_sku=_sku;
						return tmp_sku;
					}
				}
			}
			tmp_sku=null;
		}
		return tmp_sku;
	}
	
	private static boolean skuAttrCheck(Map<String, String> sku_name,List<SkuJsonVo> sku_json){
		for (Entry<String, String> entry : sku_name.entrySet()) {
			if(!skuJsonCheck(entry,sku_json)){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * An entry matches when a single attribute has both the same name and the same option id.
	 */
	private static boolean skuJsonCheck(Entry<String, String> entry,List<SkuJsonVo> sku_json){
		for (SkuJsonVo skuJsonVo : sku_json) {
			if(skuJsonVo.getName().equals(entry.getKey())&&skuJsonVo.getOptionid().equals(entry.getValue())){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * A null value marks an attribute the user has not yet chosen, so no SKU can be selected.
	 */
	private static boolean skuCheck(Map<String, String> sku_name){
		for (Entry<String, String> entry : sku_name.entrySet()) {
			if(entry.getValue()==null){
				return false;
			}
		}
		
		return true;
	}
}
