package com.norranex.barsuk_test_app;

import com.norranex.AppJobs;

public class AppTest extends AppJobs {
}
