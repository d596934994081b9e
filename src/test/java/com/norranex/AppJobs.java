package com.norranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norranex.stubserver.StubServer;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

// The jobs every app offers, run through the MainActivity of the app whose package the subclass is in
@RunWith(AppTestRunner.class)
public abstract class AppJobs {

	protected static final String PROCESSOR = "http://beta2.processor.example";
	protected static final String REQUEST = PROCESSOR + "/RequestProcessor.ashx?request=";

	/**
	 * The subclass must sit in the app's own package, because MainActivity, ExtMethods and the
	 * C2DM category are all found through it.
	 */
	protected final String pkg = getClass().getPackage().getName();
	protected Activity activity;
	protected WebView appView;
	protected Object ext;

	@BeforeClass
	public static void startServers() throws Exception {
		StubServer.start();
	}

	@Before
	public void startApp() throws Exception {
		Class<? extends Activity> main = Class.forName(pkg + ".MainActivity").asSubclass(Activity.class);
		// setup() runs onCreate through onResume, so appView exists and ExtMethods is bound before
		// each test.
		activity = Robolectric.buildActivity(main).setup().get();
		appView = webViewOf(activity);
		ext = shadowOf(appView).getJavascriptInterface("ExtMethods");
	}

	protected static WebView webViewOf(Activity screen) {
		// Each screen's WebView is expected as the first child of its content view; a layout that
		// wraps it breaks every lookup.
		return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	// Builds the screen the app started last, checking that it is the expected one
	protected Activity startedScreen(String name) throws Exception {
		// This takes the intent off the queue, so each call checks the next screen started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		String className = intent.getComponent().getClassName();
		assertTrue(className, className.endsWith("." + name));
		return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup().get();
	}

	// Waits for the log handler to get a text, as the apps send their log in the background
	protected static void awaitLog(String text) throws InterruptedException {
		// The loop polls at most 100 times at 50 ms, about 5 seconds, before the assertion fails.
		for (int i = 0; i < 100 && !StubServer.log().contains(text); i++) {
			Thread.sleep(50);
		}
		assertTrue(text, StubServer.log().contains(text));
	}

	// Calls an ExtMethods job by name, as the JavaScript bridge does
	protected Object call(String job, Object... args) throws Exception {
		// Methods are matched on name and argument count only; two overloads with the same count
		// would be picked in no fixed order.
		for (Method m : ext.getClass().getMethods()) {
			if (m.getName().equals(job) && m.getParameterCount() == args.length) {
				return m.invoke(ext, args);
			}
		}
		throw new NoSuchMethodException(job);
	}

	@Test
	public void start() throws Exception {
		assertEquals("file:///android_asset/www/index.html", shadowOf(appView).getLastLoadedUrl());
		assertTrue(Class.forName(pkg + ".ExtMethods").isInstance(ext));
	}

	@Test
	public void encryptAndDecrypt() throws Exception {
		for (String text : new String[] { "cmd=login&email=a%40b.c", "{\"appId\":\"1001\",\"name\":\"Nautica ~ shop ?>\"}" }) {
			String encrypted = (String) call("Encrypt", text);
			assertTrue(encrypted, encrypted.matches("[A-Za-z0-9_=-]{24,}"));
			assertEquals(text, call("Decrypt", encrypted));
		}
		// Text that does not decrypt yields an error string, not an exception.
		assertTrue(((String) call("Decrypt", "bm90IGEgY2lwaGVydGV4dA==")).startsWith("Decrypt Error: "));
	}

	@Test
	public void decryptConfig() throws Exception {
		assertEquals("{\"appId\":\"1001\",\"processorUrl\":\"http://beta2.processor.example\"}", call("DecryptConfig"));
	}

	// The config request without preview; the solrafen apps take no preview flag and send no platform
	protected String configUrl() throws Exception {
		return (String) call("GetConfigUrl", PROCESSOR, "1001", "2.0", "5");
	}

	protected String platform() {
		return "";
	}

	protected void assertRequest(String command, Object url) throws Exception {
		// A request is REQUEST followed by the encrypted command, and decrypting the tail must
		// give the command exactly.
		assertTrue((String) url, ((String) url).startsWith(REQUEST));
		assertEquals(command, call("Decrypt", ((String) url).substring(REQUEST.length())));
	}

	@Test
	public void requestUrls() throws Exception {
		assertRequest("cmd=getAppConfigExt&appDbId=1001&appVersion=2.0&iTunesVersion=5" + platform(), configUrl());
		assertRequest("cmd=login&email=a%40b.c&password=p+w", call("GetLoginUrl", PROCESSOR + "/RequestProcessor.ashx", "a@b.c", "p w"));
		assertRequest("cmd=getAppList&start=2&getDemoApps=true&userId=7&format=json", call("GetAppListUrl", PROCESSOR, "2", "true", "7"));
		assertRequest("cmd=getListData&listId=list+1&appDbId=1001", call("GetListDataUrl", PROCESSOR, "list 1", "1001"));
		assertRequest("cmd=addUser&email=a%40b.c&name=Ann+Lee&password=p%26w&location=Riga%2C+LV&latitude=56.9&longitude=24.1" + platform(),
				call("GetSignupUrl", PROCESSOR, "a@b.c", "p&w", "Ann Lee", "Riga, LV", "56.9", "24.1"));
		assertRequest("cmd=submitForm&appDbId=1001&formId=9&email=ann%2Bshop%40b.c&data=%7B%22q%22%3A1%7D", call("GetSubmitFormUrl", PROCESSOR, "1001", "9", "ann+shop@b.c", "{\"q\":1}"));
	}

	@Test
	public void registerForNotification() throws Exception {
		assertEquals("Try to notification; start service; ", call("RegisterForNotification"));
		Intent register = shadowOf(activity).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertTrue(register.getParcelableExtra("app") instanceof PendingIntent);
		assertTrue(register.hasExtra("sender"));
	}

	// Plays Google's C2DM service, which answers the app with broadcasts
	private void c2dm(String action, String key, String value) {
		// The category is set to the app package, as C2DM's own broadcasts carry it.
		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent." + action).addCategory(pkg).putExtra(key, value));
		// Delivery is queued on the main looper; idling it runs the receiver before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registrationId() throws Exception {
		// An error answer carries no id, so nothing is stored yet.
		c2dm("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		assertEquals("", call("GetRegistrationId"));
		c2dm("REGISTRATION", "registration_id", "APA91b-" + pkg);
		assertEquals("APA91b-" + pkg, call("GetRegistrationId"));
		assertEquals("", call("UnregisterForNotification"));
	}

	@Test
	public void receivedMessage() throws Exception {
		c2dm("RECEIVE", "message", "Sale starts today");
		ShadowNotificationManager manager = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		List<Notification> posted = manager.getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("New message", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Sale starts today", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
		Intent show = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals("Sale starts today", show.getStringExtra("message"));
		// The log is cleared so awaitLog can only match what the message screen writes.
		StubServer.log().clear();
		activity.startActivity(show);
		startedScreen("MessageReceivedActivity");
		awaitLog("Notification show activity");

		// A second message replaces the first: there is still one notification, and its intent
		// holds the new text.
		c2dm("RECEIVE", "message", "Doors open at nine");
		assertEquals("Doors open at nine", shadowOf(manager.getAllNotifications().get(0).contentIntent).getSavedIntent().getStringExtra("message"));
	}

	@Test
	public void showWebPage() throws Exception {
		call("ShowWebPage", "http://shop.example/");
		WebView web = webViewOf(startedScreen("BrowserView"));
		assertEquals("http://shop.example/", shadowOf(web).getLastLoadedUrl());
		// A true result means the client handles the link itself, loading it in the same view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/next"));
		assertEquals("http://shop.example/next", shadowOf(web).getLastLoadedUrl());
	}
}
