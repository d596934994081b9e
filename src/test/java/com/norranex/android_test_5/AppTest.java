package com.norranex.android_test_5;

import com.norranex.AppJobs;

public class AppTest extends AppJobs {
}
