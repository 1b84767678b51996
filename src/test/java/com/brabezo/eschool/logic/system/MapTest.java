/*
 * Drives the parent's home map screen under Robolectric and checks the AMap overlays, toasts and
 * started intents against rows in the shared server.store. Each test starts with openMap, which
 * logs in and waits for the last-position banner, then clicks views and reads the markers, circles
 * and polylines back through aMap. The store is shared and changed across tests: positions are
 * added, fences are added and deleted, and locset_type is toggled. Expected counts and values are
 * therefore read from the store at run time rather than fixed.
 */
package com.brabezo.eschool.logic.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppTest;
import com.brabezo.eschool.logic.position.AddFenceMapActivity;
import com.brabezo.eschool.logic.position.LocPosListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTest {

	/**
	 * The banner must describe the newest position of terminal 3001; after a locate-now request
	 * the map must move to the position that request produced.
	 */
	@Test
	public void lastPositionThenLocateNow() throws Exception {
		final HomeMapActivity map = openMap();
		// lastPosition picks the row with the greatest created_time, so the banner is checked
		// against the newest stored fix.
		Map<String, String> last = lastPosition("3001");
		assertTrue(text(map, R.id.tv_map_text).contains(last.get("address")));
		assertTrue(text(map, R.id.tv_map_text).contains(last.get("created_time")));
		assertTrue(text(map, R.id.tv_map_text).endsWith("终端电量：65%"));
		// The first marker is the star at the latest position, and the circle radius is compared
		// exactly (delta 0) against 80.
		Marker star = aMap(map).getMarkers().get(0);
		assertEquals(R.drawable.map_star, star.getIcon().getSource());
		assertEquals(Double.parseDouble(last.get("clatitude")), star.getPosition().latitude, 1e-9);
		assertEquals(80, aMap(map).getCircles().get(0).getRadius(), 0);
		// Submit sends a locate request, and the searching overlay must be visible while it is
		// pending.
		shown(map, R.id.iv_topbar_submit).performClick();
		waitFor(() -> map.findViewById(R.id.rl_map_search_ing).isShown());
		final Map<String, String> located = lastPosition("3001");
		// Timestamps are compared as strings, which orders them correctly because they share one
		// fixed-width format; ">=" allows no newer row yet.
		assertTrue(located.get("created_time").compareTo(last.get("created_time")) >= 0);
		// The request reaches the terminal as the SMS text "DW", read from the shadow SmsManager.
		assertEquals("DW", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		// Up to three waitFor rounds are tried, and a timeout in one round is swallowed, so the
		// test outlasts the app's polling interval; if the success toast never comes, the isShown
		// check below still fails.
		for (int i = 0; i < 3 && !"定位成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
			try {
				waitFor(() -> "定位成功".equals(ShadowToast.getTextOfLatestToast())); // the app polls every 10 s
			} catch (AssertionError e) {
				// keep waiting
			}
		}
		assertFalse(map.findViewById(R.id.rl_map_search_ing).isShown());
		// The markers are redrawn after success, so the test waits for at least one marker before
		// reading marker 0.
		waitFor(() -> !aMap(map).getMarkers().isEmpty());
		assertEquals(Double.parseDouble(located.get("clatitude")), aMap(map).getMarkers().get(0).getPosition().latitude, 1e-9);
	}

	/**
	 * Each click on gpstype_iv2 toggles the terminal row's locset_type between "1" (GPS only) and
	 * "0", and the icon follows. card is the live store row, so the lambdas see the server's
	 * writes.
	 */
	@Test
	public void positioningModeSwitches() throws Exception {
		final HomeMapActivity map = openMap();
		final Map<String, String> card = server.store.find("terminal", "3001");
		map.findViewById(R.id.gpstype_iv2).performClick();
		waitFor(() -> "1".equals(card.get("locset_type")) && "已设为仅GPS定位".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.show_loctype_gps, iconOf(map.findViewById(R.id.gpstype_iv2)));
		map.findViewById(R.id.gpstype_iv2).performClick();
		waitFor(() -> "0".equals(card.get("locset_type")));
		// The icon is awaited separately because it may change after the store row does.
		waitFor(() -> R.drawable.show_loctype_all == iconOf(map.findViewById(R.id.gpstype_iv2)));
	}

	/**
	 * The info window opens on the star by default. mybutton4 with a confirm dialog calls the
	 * child's number, and mybutton2 draws a walking route from the device to the star.
	 */
	@Test
	public void markerPopupCallsTheChildAndWalksThere() throws Exception {
		final HomeMapActivity map = openMap();
		Marker star = aMap(map).getMarkers().get(0);
		assertSame(star, aMap(map).getInfoWindowMarker());
		map.findViewById(R.id.mybutton4).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000001", call.getDataString());
		// The device position is set first so that the route's first point is known (22.55).
		LocationManagerProxy.setPosition(22.55, 113.93);
		map.findViewById(R.id.mybutton2).performClick();
		waitFor(() -> !aMap(map).getPolylines().isEmpty());
		// Point 0 of the route is the device and point 1 is the star.
		List<LatLng> route = aMap(map).getPolylines().get(0).getPoints();
		assertEquals(22.55, route.get(0).latitude, 1e-9);
		assertEquals(star.getPosition().longitude, route.get(1).longitude, 1e-9);
		// LocationManagerProxy's position is static and outlives this test, so it is set back for
		// the tests that follow.
		LocationManagerProxy.setPosition(22.561874, 113.904443); // the device's default again
	}

	/**
	 * Seeds a full hour of yesterday's positions and expects the replayed track to show every
	 * point of that day as a marker, a polyline vertex and a list row.
	 */
	@Test
	public void dayTrackLoadsAllPages() throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		// Sixty rows at 09:00 to 09:59, each 0.0001 further north; for example, i = 5 gives
		// "09:05:00" at latitude 22.5505.
		for (int i = 0; i < 60; i++) {
			String t = String.format("%s 09:%02d:00", day, i);
			server.store.add("position", "tid", "3001", "created_time", t, "loctime", t, "clatitude", String.valueOf(22.55 + i * 0.0001),
					"clongitude", "113.91", "address", "", "loctype", "1", "stop_time", "");
		}
		// The expected count is taken from the store by date prefix, because the shared store may
		// already hold rows for that day.
		int n = 0;
		for (Map<String, String> p : server.store.where("position", "tid", "3001")) {
			n += p.get("created_time").startsWith(day) ? 1 : 0;
		}
		final HomeMapActivity map = openMap();
		// Track mode first loads today's track behind a progress dialog; the date change waits
		// until that dialog has closed.
		click(map, R.id.map_main_linerlayout_locus);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // today's track first
		map.findViewById(R.id.pro_date).performClick();
		clickText(map, "回放");
		final int count = n;
		// One marker per point is expected, with a polyline through all of them.
		waitFor(() -> aMap(map).getMarkers().size() == count);
		assertEquals(count, aMap(map).getPolylines().get(0).getPoints().size());
		// Markers run newest first: index 0 carries the end icon and the last index the start
		// icon. Each icon is a Bitmap whose shadow records the resource it was decoded from.
		assertEquals(R.drawable.end, shadowOf((Bitmap) aMap(map).getMarkers().get(0).getIcon().getSource()).getCreatedFromResId());
		assertEquals(R.drawable.start, shadowOf((Bitmap) aMap(map).getMarkers().get(count - 1).getIcon().getSource()).getCreatedFromResId());
		// One press of the right arrow leaves the popup on marker count-2.
		shown(map, R.id.btn_channel_right).performClick();
		assertSame(aMap(map).getMarkers().get(count - 2), aMap(map).getInfoWindowMarker());
		shown(map, R.id.btn_list).performClick();
		// The list screen holds the same points; picking row 3 and returning its result must move
		// the popup to marker 3 once 600 ms of posted work has run.
		LocPosListActivity list = next(map);
		ListView lv = list.findViewById(R.id.listView);
		assertEquals(count, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
		returnResult(map, list);
		idle(600);
		assertSame(aMap(map).getMarkers().get(3), aMap(map).getInfoWindowMarker());
		// Switching to orient mode and back must keep the loaded track and the list button.
		click(map, R.id.map_main_linerlayout_orient);
		click(map, R.id.map_main_linerlayout_locus);
		assertEquals(count, aMap(map).getMarkers().size());
		assertNotNull(shown(map, R.id.btn_list));
	}

	/**
	 * Destroying the tab host's embedded activities must leave no HomeMapActivity.RefreshReceiver
	 * registered for REFRESHDATA.
	 */
	@Test
	public void closedMapStopsListeningForTerminalSwitches() throws Exception {
		HomeMapActivity map = openMap();
		((HomeTabActivity) map.getParent()).getLocalActivityManager().dispatchDestroy(true);
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("android.intent.action.REFRESHDATA"))) {
			assertFalse(r instanceof HomeMapActivity.RefreshReceiver);
		}
	}

	/**
	 * Seeds a fence with a 600 m range that is switched on, then toggles it, shows it, deletes it,
	 * and walks the add-fence screen up to the form intent.
	 */
	@Test
	public void fencesListSwitchDeleteAndAdd() throws Exception {
		final Map<String, String> fence = server.store.add("fence", "tid", "3001", "name", "外婆家", "type", "1", "latitude", "22.57",
				"longitude", "113.92", "rang", "600", "report_id", "", "status", "1");
		final HomeMapActivity map = openMap();
		click(map, R.id.map_main_linerlayout_fence);
		final ListView lv = map.findViewById(R.id.listView);
		// Compared with the store's size because other tests add fences to terminal 3001 as well.
		waitFor(() -> lv.getAdapter().getCount() == server.store.where("fence", "tid", "3001").size());
		// Adapter rows are expected in the same order as the store rows, so the store index
		// locates this fence's row.
		int row = server.store.where("fence", "tid", "3001").indexOf(fence);
		View item = lv.getAdapter().getView(row, null, lv);
		// The row checkbox turns status "1" into "0"; the app badge is expected to read exactly 1
		// afterwards.
		item.findViewById(R.id.pos_report_cb).performClick();
		waitFor(() -> "0".equals(fence.get("status")) && "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, AppContext.getInstance().getBadge());
		// Clicking the row draws that fence's circle with its stored range of 600.
		lv.performItemClick(item, row, row);
		assertEquals(600, aMap(map).getCircles().get(0).getRadius(), 0);
		item.findViewById(R.id.btn_item_delete).performClick();
		// The expected count is taken before the delete click; after it, the adapter and the store
		// must both have lost the fence.
		final int left = lv.getAdapter().getCount() - 1;
		waitFor(() -> lv.getAdapter().getCount() == left);
		assertNull(server.store.find("fence", fence.get("id")));
		shown(map, R.id.iv_topbar_add).performClick();
		final AddFenceMapActivity add = next(map);
		// Pressing next before a map click is refused with a toast asking for a centre point.
		clickText(add, "下一步");
		assertEquals("请点击地图确定中心点", ShadowToast.getTextOfLatestToast());
		// A map click sets the centre; seek progress 50 must give a 1000 m circle, and the label
		// shows the centre to four decimals.
		aMap(add).performMapClick(new LatLng(22.58, 113.93));
		((SeekBar) add.findViewById(R.id.map_fence_seek)).setProgress(50);
		assertEquals(1000, aMap(add).getCircles().get(0).getRadius(), 0);
		waitFor(() -> text(add, R.id.map_fence_code).equals("22.5800,113.9300附近"));
		clickText(add, "下一步");
		// The form screen receives the centre latitude and the radius as strings in its intent.
		Intent form = shadowOf(add).getNextStartedActivity();
		assertEquals("22.58", form.getStringExtra("lat"));
		assertEquals("1000", form.getStringExtra("radius"));
	}

	/**
	 * Logs in as the parent, whose first tab is the map; 300 ms of main-looper time runs startup
	 * posts before the banner prefix is awaited.
	 */
	private HomeMapActivity openMap() throws Exception {
		HomeTabActivity home = loginAs("13800000001", "123456");
		final HomeMapActivity map = (HomeMapActivity) home.getCurrentActivity();
		idle(300);
		waitFor(() -> text(map, R.id.tv_map_text).startsWith("最后位置"));
		return map;
	}

	/**
	 * Returns the row with the greatest created_time; ">=" lets a later row with an equal time
	 * win; returns null if the terminal has no rows.
	 */
	private static Map<String, String> lastPosition(String tid) {
		Map<String, String> last = null;
		for (Map<String, String> p : server.store.where("position", "tid", tid)) {
			if (last == null || p.get("created_time").compareTo(last.get("created_time")) >= 0) {
				last = p;
			}
		}
		return last;
	}

	/**
	 * The AMap behind the activity's MapView with id map; the map and add-fence screens share that
	 * id.
	 */
	private static AMap aMap(Activity a) {
		return ((MapView) a.findViewById(R.id.map)).getMap();
	}

	/**
	 * Resource id the ImageView's current drawable was created from, read from its shadow.
	 */
	private static int iconOf(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** The shown view with this id (the map's mode frames repeat the top bar's ids). */
	private static View shown(Activity a, int id) {
		return shown(a.getWindow().getDecorView(), id);
	}

	/**
	 * Depth-first search returning the first view with the id that isShown, which also requires
	 * every ancestor to be visible; null if none matches.
	 */
	private static View shown(View v, int id) {
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = shown(((ViewGroup) v).getChildAt(i), id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Advances the paused main looper by ms, running every task that falls due in that time.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
