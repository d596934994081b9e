package com.norranex.android_test_1;

import com.norranex.AppJobs;

public class AppTest extends AppJobs {
}
