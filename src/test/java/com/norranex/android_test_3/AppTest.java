package com.norranex.android_test_3;

import com.norranex.AppJobs;

public class AppTest extends AppJobs {
}
