package com.norranex.nautica;

import com.norranex.NorranexAppJobs;

public class AppTest extends NorranexAppJobs {
}
