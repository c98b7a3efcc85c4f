/*
 * Checks how AccessMarket and AccessMeixing parse replies and how their network calls report. The
 * calls report by sending message codes to a Handler on the main looper. The test records each
 * code's what and runs the looper before reading, so posted messages are counted in delivery
 * order. Failed replies must give null without throwing, while a successful empty reply gives an
 * empty list. Requests are pointed by Phone.besideCar at a MarketStandIn, a local HttpServer, or
 * nothing.
 */
package com.zenvarex.carbox.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zenvarex.carbox.Phone;
import com.zenvarex.carbox.utils.Parser;
import com.zenvarex.carbox.vo.PackageVO;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.MarketStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccessMarketTest {
	/** The codes the calls sent to their handler. */
	private final List<Integer> said = new ArrayList<Integer>();
	/**
	 * The callback returns List.add's true, so each message counts as handled.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), m -> said.add(m.what));

	private List<Integer> said() {
		shadowOf(Looper.getMainLooper()).idle();
		return said;
	}

	/** A reply that failed (none, not JSON, or success false) gives no list, and throws nothing. */
	@Test
	public void aFailedReplyGivesNoList() {
		assertNull(AccessMarket.parseUpdateInfo(null));
		assertNull(AccessMarket.parseUpdateInfo("network_error"));
		assertNull(AccessMarket.parseUpdateInfo("{\"success\":\"false\",\"message\":\"busy\"}"));
		// An empty success gives a list of size 0, not null, so callers can tell "nothing offered"
		// from a failure.
		assertEquals(0, AccessMarket.parseUpdateInfo("{\"success\":\"true\"}").size());
		assertNull(AccessMarket.ParseApp(Parser.getJSONArray(Parser.asJSONObject("<html>502</html>"), "data")));
		Phone.besideCar(0); // no market stand-in: the host name does not resolve
		assertNull(AccessMarket.GetAllAppInfo(handler, 0, "3", "音乐"));
		assertNull(AccessMarket.GetModelInfo(handler, null));
		assertNull(AccessMarket.GetAudioInfo(handler, null));
		PackageVO nav = new PackageVO();
		nav.setFullName("com.example.nav");
		assertNull(AccessMarket.GetSpecAppInfo(handler, new ArrayList<PackageVO>(Arrays.asList(nav)), "3"));
		// Each of the four failed network calls sent code 46 exactly once.
		assertEquals(Arrays.asList(46, 46, 46, 46), said());
	}

	/** A list the market gave is told apart from a failure. */
	@Test
	public void aListGivenIsSaidAsSuccess() throws Exception {
		MarketStandIn shop = MarketStandIn.start(Phone.copy("stubs/market"), 0);
		Phone.besideCar(shop.getPort());
		assertEquals(10, AccessMarket.GetAllAppInfo(handler, 0, "3", null).size());
		shop.stop();
		// The one successful fetch, ten apps from the copied catalogue, sends 47 instead.
		assertEquals(Arrays.asList(47), said());
	}

	/** The map server: a refused login is a failure; a delta lacking one of the map's kinds gives only the other. */
	@Test
	public void mapServerReplies() throws Exception {
		HttpServer navi = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets the same 200 reply with respCode 0 and a userId, whatever the request.
		navi.createContext("/", x -> {
			byte[] b = "{\"respCode\":0,\"userId\":7}".getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		navi.start();
		Phone.besideCar(navi.getAddress().getPort());
		AccessMeixing.LoginMeiXing(handler);
		navi.stop(0);
		// The login sent only code 33 for that reply.
		assertEquals(Arrays.asList(33), said());

		String poi = "[{\"baseVer\":[],\"deltaVer\":[{\"baseDetail\":[{\"dataKind\":5,\"size\":9}]}]}]";
		List<PackageVO> got = AccessMeixing.ParseUpdateVersionRes(poi, "S10", "SL-14.1.1-01", "poi");
		assertEquals(1, got.size());
		// baseVer is empty and the delta names only dataKind 5, so exactly one package comes back,
		// with subtype 16.
		assertEquals(16, got.get(0).getSubType());
	}
}
