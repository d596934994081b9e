package com.norranex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.ManifestIdentifier;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

// Gives each test class the manifest and apk of the app whose package it is in; the stub server
// stays outside the sandbox, so one server and its log serve all test classes
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected ManifestFactory getManifestFactory(Config config) {
		String pkg = getTestClass().getJavaClass().getPackage().getName();
		// The last package segment names the app: com.norranex.nautica reads
		// manifests/nautica/AndroidManifest.xml and target/nautica.ap_.
		String app = pkg.substring(pkg.lastIndexOf('.') + 1);
		Path manifest = Paths.get("manifests", app, "AndroidManifest.xml");
		Path apk = Paths.get("target", app + ".ap_");
		// Resources and assets are shared; only the manifest and apk differ per app.
		return c -> new ManifestIdentifier(pkg, manifest, Paths.get("res"), Paths.get("assets"), Collections.emptyList(), apk);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Otherwise each sandbox would load its own StubServer with its own log.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("com.norranex.stubserver").build();
	}
}
