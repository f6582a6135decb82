/*
 * Checks two rules of the app's tools without any screen: how SkuTool.skuGet picks a SKU from a
 * choice of option ids, and how ApiTool reads the server's answer envelope. The item comes
 * straight from the stub server and is parsed the way the item screen parses it.
 */
package com.dormedor.app;

import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.tools.SkuTool;
import com.dormedor.app.vo.SkuJsonReadVo;
import com.dormedor.app.vo.SkuVo;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

public class RulesTest extends Harness {
	/** The item as ItemReadActivity reads it from the server. */
	static SkuJsonReadVo item(String id) {
		String msg = ApiTool.getMessage(server.api("action", "sku_json_read", "itemid", id));
		// Every [] in the text, not only top-level empty arrays, becomes null before Gson maps the
		// text onto SkuJsonReadVo.
		return ApiTool.getGson().fromJson(msg.replace("[]", "null"), SkuJsonReadVo.class);
	}

	static Map<String, String> choice(String... kv) {
		Map<String, String> m = new HashMap<>();
		for (int n = 0; n < kv.length; n += 2) m.put(kv[n], kv[n + 1]);
		return m;
	}

	static String skuid(Map<String, String> choice, List<SkuVo> skus) {
		SkuVo s = SkuTool.skuGet(choice, skus);
		// No match gives a null id, which the assertNull cases rely on.
		return s == null ? null : s.getSkuid();
	}

	@Test // no choice takes the first SKU; a full choice its SKU; a partial one the first match; gaps and misses none
	public void skuGetMatchesNameAndOptionTogether() {
		List<SkuVo> skus = item("14").getSku_list();
		// Item 14's seed fixes these ids: 16 is its first SKU, colour 12 matches 18 before 19, and
		// colour 12 together with size 22 matches only 19.
		assertEquals("16", skuid(null, skus));
		assertEquals("16", skuid(choice(), skus));
		assertEquals("19", skuid(choice("颜色", "12", "尺码", "22"), skus));
		assertEquals("18", skuid(choice("颜色", "12"), skus));
		assertNull(skuid(choice("颜色", "12", "尺码", null), skus));
		assertNull(skuid(choice("颜色", "21"), skus));
		// A name that item 14 does not use, though item 13 does, matches nothing.
		assertNull(skuid(choice("色号", "11"), skus));
	}

	@Test // only code "0" gives the payload; a refusal keeps its text for getAny; bad JSON gives nothing
	public void apiToolReadsTheEnvelope() {
		String ok = server.api("action", "item_message", "itemid", "1");
		// isError is true for this accepted answer and false for the refusal and for the bad
		// inputs below.
		assertTrue(ApiTool.isError(ok));
		assertTrue(ApiTool.getMessage(ok).startsWith("<h3>"));
		String refused = server.api("action", "sku_json_read", "itemid", "999");
		assertFalse(ApiTool.isError(refused));
		assertNull(ApiTool.getMessage(refused));
		assertFalse(ApiTool.getAny(refused, "message").isEmpty());
		// One input is not JSON and the other lacks the code, and neither may yield a message.
		for (String bad : new String[] {"down", "{\"message\":\"x\"}"}) {
			assertFalse(bad, ApiTool.isError(bad));
			assertNull(bad, ApiTool.getMessage(bad));
		}
	}
}
