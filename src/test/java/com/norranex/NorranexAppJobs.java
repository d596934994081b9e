package com.norranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norranex.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

// The jobs only the eight norranex apps offer
public abstract class NorranexAppJobs extends AppJobs {

	private static final String CONFIG = "{\"appId\":\"1001\",\"name\":\"Barsuk Shop\",\"tabs\":[\"News\",\"Stores\",\"Contact\"],\"color\":\"#336699\"}";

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

	@Test
	public void getConfig() throws Exception {
		assertEquals(CONFIG, call("GetConfig", PROCESSOR, "1001", "2.0", "5", "false"));
		assertEquals("", call("GetConfig", PROCESSOR, "9999", "2.0", "5", "false"));
	}

	@Test
	public void getConfigLight() throws Exception {
		assertEquals(CONFIG, call("GetConfigLight", PROCESSOR + "/RequestProcessor.ashx", "1001", "2.0", "5", "false"));
		assertEquals("", call("GetConfigLight", PROCESSOR, "9999", "2.0", "5", "true"));
	}

	@Test
	public void getOnlineStores() throws Exception {
		JSONArray stores = new JSONObject((String) call("GetOnlineStores", "BOOTS")).getJSONArray("stores");
		assertEquals(2, stores.length());
		assertEquals("http://shoes.example", stores.getJSONObject(0).getString("url"));
		assertEquals("City Shoes", stores.getJSONObject(0).getString("headline"));
		assertEquals("Hiking boots, tents and backpacks", stores.getJSONObject(1).getString("description"));
		assertEquals(0, new JSONObject((String) call("GetOnlineStores", "piano")).getJSONArray("stores").length());
	}

	@Test
	public void getLocalStoresJson() throws Exception {
		JSONObject answer = new JSONObject((String) call("GetLocalStoresJson", "cafe", "56.941", "24.129"));
		JSONArray results = answer.getJSONObject("responseData").getJSONArray("results");
		assertEquals(3, results.length());
		assertEquals("Cafe Riverside", results.getJSONObject(0).getString("titleNoFormatting"));
		assertEquals("Krasta iela 3", results.getJSONObject(0).getString("streetAddress"));
		assertEquals("Cafe Airport", results.getJSONObject(2).getString("titleNoFormatting"));
	}

	@Test
	public void logReachesLogHandler() throws Exception {
		String url = "http://maps.example/?q=" + pkg;
		call("ShowGoogleMap", url);
		assertTrue(StubServer.log().contains("Google map url: " + url));
	}
}
