package com.norranex.androidtest4;

import com.norranex.AppJobs;

public class AppTest extends AppJobs {
}
