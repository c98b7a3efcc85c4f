package com.zenvarex.carbox.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;

import com.zenvarex.carbox.Phone;
import com.zenvarex.carbox.utils.Parser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessMarketTest {

	/** A reply that failed (none, not JSON, or success false) gives no list, and throws nothing. */
	@Test
	public void aFailedReplyGivesNoList() {
		assertNull(AccessMarket.parseUpdateInfo(null));
		assertNull(AccessMarket.parseUpdateInfo("network_error"));
		assertNull(AccessMarket.parseUpdateInfo("{\"success\":\"false\",\"message\":\"busy\"}"));
		assertEquals(0, AccessMarket.parseUpdateInfo("{\"success\":\"true\"}").size());
		assertNull(AccessMarket.ParseApp(Parser.getJSONArray(Parser.asJSONObject("<html>502</html>"), "data")));
		Phone.besideCar(0); // no market stand-in: the host name does not resolve
		assertNull(AccessMarket.GetAllAppInfo(new Handler(), 0, "3", "音乐"));
		assertNull(AccessMarket.GetModelInfo(new Handler(), null));
	}
}
