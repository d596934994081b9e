package com.norranex.retail_managment_network;

import com.norranex.AppJobs;

public class AppTest extends AppJobs {
}
