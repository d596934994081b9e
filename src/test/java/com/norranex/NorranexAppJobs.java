package com.norranex;

import org.junit.Test;

// The jobs only the eight norranex apps offer
public abstract class NorranexAppJobs extends AppJobs {

	@Override
	protected String configUrl() throws Exception {
		return (String) call("GetConfigUrl", PROCESSOR, "1001", "2.0", "5", "false");
	}

	@Override
	protected String platform() {
		return "&platform=2";
	}

	@Test
	public void previewConfigUrl() throws Exception {
		assertRequest("cmd=getAppConfigExt&appDbId=1001&codeVersion=7&forNorranex=true&platform=2", call("GetConfigUrl", PROCESSOR, "1001", "2.0", "5", "true"));
	}
}
