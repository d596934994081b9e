package com.norranex.nautica;

import com.norranex.NorranexAppJobs;

/**
 * Inherits NorranexAppJobs unchanged apart from the package its searchers come from.
 */
public class AppTest extends NorranexAppJobs {

	// nautica searches with barsuk_test_app's store searchers
	@Override
	protected String searchers() {
		return "com.norranex.barsuk_test_app";
	}
}
