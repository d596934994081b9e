package com.norranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

// The jobs every app offers, run through the MainActivity of the app whose package the subclass is in
@RunWith(AppTestRunner.class)
public abstract class AppJobs {

	protected final String pkg = getClass().getPackage().getName();
	protected Activity activity;
	protected WebView appView;
	protected Object ext;

	@Before
	public void startApp() throws Exception {
		Class<? extends Activity> main = Class.forName(pkg + ".MainActivity").asSubclass(Activity.class);
		activity = Robolectric.buildActivity(main).setup().get();
		appView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ext = shadowOf(appView).getJavascriptInterface("ExtMethods");
	}

	// Calls an ExtMethods job by name, as the JavaScript bridge does
	protected Object call(String job, Object... args) throws Exception {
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
}
