package com.norranex.android_test_2;

import com.norranex.AppJobs;

public class AppTest extends AppJobs {
}
