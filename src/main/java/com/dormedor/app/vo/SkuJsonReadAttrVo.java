/*
 * Two-level lookup for an item's attributes. Both maps are only read through getters and stay null
 * until filled.
 */
package com.dormedor.app.vo;

import java.util.Map;

/**
 * option: attribute key to attribute name; name: attribute key to its option-key-to-name map.
 */
public class SkuJsonReadAttrVo {
	private Map<String, String> option;
	private Map<String, Map<String, String>> name;
	public Map<String, String> getOption() {
		return option;
	}
	public Map<String, Map<String, String>> getName() {
		return name;
	}
}
