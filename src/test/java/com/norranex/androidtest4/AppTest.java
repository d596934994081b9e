package com.norranex.androidtest4;

import com.norranex.NorranexAppJobs;

/**
 * All tests are inherited from NorranexAppJobs; this class only sets the package.
 */
public class AppTest extends NorranexAppJobs {
}
