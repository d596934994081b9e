package com.norranex.nautica;

import com.norranex.AppJobs;

public class AppTest extends AppJobs {
}
