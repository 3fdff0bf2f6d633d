/*
 * Checks two pure rules without any screen: how RestClient builds request URLs from a service and
 * an optional JSON body, and how GlobalFunctions.calculateScore weighs the palette size against
 * the guesses used.
 */
package com.ixsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsatia.config.GlobalFunctions;
import com.ixsatia.restful.RestClient;
import com.ixsatia.restful.RestClient.RequestService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void restUrlsAreFixedPathsOrTheJsonAsPathSegments() throws Exception {
		JSONObject json = new JSONObject().put("id", 7);
		assertTrue(RestClient.base_url.startsWith("https://"));
		assertEquals(RestClient.base_url + "/users/login", RestClient.buildString(RequestService.REST_LOGIN, json));
		assertEquals(RestClient.base_url + "/users/signup", RestClient.buildString(RequestService.REST_SIGNUP, json));
		assertEquals(RestClient.base_url + "/users/modify", RestClient.buildString(RequestService.REST_MODIFY_PROFILE, json));
		// The user-info service appends the JSON's key and value as path segments, so {"id":7}
		// gives /users/info/id/7, while a null body leaves the bare path.
		assertEquals(RestClient.base_url + "/users/info/id/7", RestClient.buildString(RequestService.REST_GET_USER_INFO, json));
		assertEquals(RestClient.base_url + "/users/info", RestClient.buildString(RequestService.REST_GET_USER_INFO, null));
	}

	@Test
	public void scoreRewardsMoreColoursAndFewerGuesses() {
		// (colours - columns) * 4 + (20 - guesses) * 2
		assertEquals(16 + 38, GlobalFunctions.calculateScore(4, 1, 8));
		assertEquals(0 + 20, GlobalFunctions.calculateScore(6, 10, 6));
		// Zero guesses is expected to score 0, not the 56 that the formula would give.
		assertEquals(0, GlobalFunctions.calculateScore(4, 0, 8));
	}
}
