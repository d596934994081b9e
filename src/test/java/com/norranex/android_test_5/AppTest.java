package com.norranex.android_test_5;

import com.norranex.NorranexAppJobs;

/**
 * All tests are inherited from NorranexAppJobs; this class only sets the package.
 */
public class AppTest extends NorranexAppJobs {
}
