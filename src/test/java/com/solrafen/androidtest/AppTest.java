package com.solrafen.androidtest;

import com.norranex.AppJobs;

/**
 * Extends AppJobs rather than NorranexAppJobs, unlike the com.norranex test classes.
 */
public class AppTest extends AppJobs {
}
