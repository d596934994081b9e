package com.norranex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.DatePicker;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView.LoadData;

// The jobs only the eight norranex apps offer
public abstract class NorranexAppJobs extends AppJobs {

	/**
	 * This is what GetConfig must return for app 1001.
	 */
	private static final String CONFIG = "{\"appId\":\"1001\",\"name\":\"Barsuk Shop\",\"tabs\":[\"News\",\"Stores\",\"Contact\"],\"color\":\"#336699\"}";

	@Override
	protected String configUrl() throws Exception {
		// The fifth argument, "false", asks for no preview.
		return (String) call("GetConfigUrl", PROCESSOR, "1001", "2.0", "5", "false");
	}

	@Override
	protected String platform() {
		// Norranex apps append platform=2 to the config and signup commands.
		return "&platform=2";
	}

	@Test
	public void previewConfigUrl() throws Exception {
		// A preview drops appVersion and iTunesVersion and sends codeVersion=7&forNorranex=true
		// instead.
		assertRequest("cmd=getAppConfigExt&appDbId=1001&codeVersion=7&forNorranex=true&platform=2", call("GetConfigUrl", PROCESSOR, "1001", "2.0", "5", "true"));
	}

	@Test
	public void getConfig() throws Exception {
		assertEquals(CONFIG, call("GetConfig", PROCESSOR, "1001", "2.0", "5", "false"));
		// An unknown app id yields an empty string, not an exception.
		assertEquals("", call("GetConfig", PROCESSOR, "9999", "2.0", "5", "false"));
	}

	@Test
	public void getConfigLight() throws Exception {
		// GetConfigLight accepts the full .ashx path as well as the bare processor address.
		assertEquals(CONFIG, call("GetConfigLight", PROCESSOR + "/RequestProcessor.ashx", "1001", "2.0", "5", "false"));
		assertEquals("", call("GetConfigLight", PROCESSOR, "9999", "2.0", "5", "true"));
	}

	// The package whose store searchers the app uses
	protected String searchers() {
		return pkg;
	}

	@Test
	public void getOnlineStores() throws Exception {
		JSONArray stores = new JSONObject((String) call("GetOnlineStores", "BOOTS")).getJSONArray("stores");
		assertEquals(2, stores.length());
		assertEquals("http://shoes.example", stores.getJSONObject(0).getString("url"));
		assertEquals("City Shoes", stores.getJSONObject(0).getString("headline"));
		assertEquals("Hiking boots, tents and backpacks", stores.getJSONObject(1).getString("description"));
		assertEquals(0, new JSONObject((String) call("GetOnlineStores", "piano")).getJSONArray("stores").length());
		Class<?> searcher = Class.forName(searchers() + ".OnlineStoresSearcher");
		// With 1 as the int argument, the same search returns one store.
		Object[] later = (Object[]) searcher.getMethod("GetOnlineStores", String.class, int.class).invoke(searcher.getConstructor().newInstance(), "BOOTS", 1);
		assertEquals(1, later.length);
		assertEquals("Trail Outfitters", later[0].getClass().getField("Headline").get(later[0]));
	}

	@Test
	public void getLocalStoresJson() throws Exception {
		JSONObject answer = new JSONObject((String) call("GetLocalStoresJson", "cafe", "56.941", "24.129"));
		JSONArray results = answer.getJSONObject("responseData").getJSONArray("results");
		assertEquals(3, results.length());
		assertEquals("Cafe Riverside", results.getJSONObject(0).getString("titleNoFormatting"));
		assertEquals("Krasta iela 3", results.getJSONObject(0).getString("streetAddress"));
		assertEquals("Cafe Airport", results.getJSONObject(2).getString("titleNoFormatting"));
		Class<?> searcher = Class.forName(searchers() + ".LocalStoresSearcher");
		// With 1, the search returns two results instead of three, with Cafe Central first.
		String later = (String) searcher.getMethod("GetLocalStoresJson", String.class, int.class, String.class, String.class)
				.invoke(searcher.getConstructor().newInstance(), "cafe", 1, "56.941", "24.129");
		results = new JSONObject(later).getJSONObject("responseData").getJSONArray("results");
		assertEquals(2, results.length());
		assertEquals("Cafe Central", results.getJSONObject(0).getString("titleNoFormatting"));
	}

	@Test
	public void showGoogleMap() throws Exception {
		// The URL carries pkg because the log is shared by all test classes, and another app's
		// entry must not match.
		String url = "http://maps.example/?q=" + pkg;
		call("ShowGoogleMap", url);
		awaitLog("Google map url: " + url);
		assertEquals(url, shadowOf(webViewOf(startedScreen("GoogleMapsView"))).getLastLoadedUrl());
	}

	@Test
	public void showHtmlPage() throws Exception {
		String html = "<html><body><h1>Menu</h1></body></html>";
		call("ShowHtmlPage", html);
		LoadData loaded = shadowOf(webViewOf(startedScreen("HtmlView"))).getLastLoadData();
		assertEquals(html, loaded.data);
		assertEquals("text/html", loaded.mimeType);
	}

	@Test
	public void showDateTimeDialog() throws Exception {
		call("ShowDateTimeDialog");
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The dialog's context wraps the activity, so its base context is compared.
		assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
		DatePicker picker = dialog.getDatePicker();
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR), picker.getYear());
		assertEquals(today.get(Calendar.MONTH), picker.getMonth());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
	}

	@Test
	public void startCamera() throws Exception {
		call("StartCamera", "email", "Shelf photo", "shop@barsuk.example");
		// peek leaves the intent queued for startedScreen below.
		Intent start = shadowOf(activity).peekNextStartedActivity();
		assertEquals("email", start.getStringExtra("type"));
		assertEquals("Shelf photo", start.getStringExtra("subject"));
		assertEquals("shop@barsuk.example", start.getStringExtra("email"));
		Activity camera = startedScreen("CameraView");
		IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("image.jpg", output.getLastPathSegment());
		// This writes the file at the capture's output path, as a camera app would.
		Files.write(new File(output.getPath()).toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		// A successful capture hands the photo on through a send chooser.
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
		Intent chooser = shadowOf(camera).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Shelf photo", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] { "shop@barsuk.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(output, send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("image/jpeg", send.getType());
		assertTrue(camera.isFinishing());
		awaitLog("Photo email start: path = " + output.getPath());
		// rebuilt from saved state, as after a rotation, the screen waits for the photo it asked for
		shadowOf(camera).clearNextStartedActivities();
		assertNull(shadowOf(Robolectric.buildActivity(camera.getClass(), start).setup(new Bundle()).get()).getNextStartedActivity());

		activity.startActivity(start);
		Activity cancelled = startedScreen("CameraView");
		// A cancelled capture, even with no data, finishes the screen.
		shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void openMarket() throws Exception {
		call("OpenMarket");
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The store page is looked up by the app's own package.
		assertEquals("market://details?id=" + pkg, market.getDataString());
	}
}
