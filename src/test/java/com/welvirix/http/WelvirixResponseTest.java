/*
 * Checks how Welvirix_Http judges server answers and how the response parsers fail or fill in
 * defaults. answer() builds fake answers locally and passes them to Welvirix_Http.checkResponse.
 * badRequest() reads back the exception message, so most checks need no network. One check makes a
 * real status call to WelvirixServer with a wrong secret, and another sets the plugin version and
 * reads the User-Agent header back. The parser checks feed JSON strings straight to each parser's
 * static parse method.
 */
package com.welvirix.http;

import static org.junit.Assert.*;

import com.welvirix.WelvirixTestSupport;
import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.api.get.Welvirix_GetStatusCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.parser.Welvirix_InfoParser;
import com.welvirix.parser.Welvirix_NicknameParser;
import com.welvirix.parser.Welvirix_RankParser;
import com.welvirix.parser.Welvirix_RawLeaderboardParser;
import com.welvirix.parser.Welvirix_ScoreResponseParser;
import com.welvirix.parser.Welvirix_UserInfoParser;
import com.welvirix.parser.Welvirix_VoteResponseParser;
import com.welvirix.service.Welvirix_ScoreResponse;
import com.welvirix.service.Welvirix_VoteResponse;
import com.welvirix.utils.Welvirix_Constants;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.welvirix.WelvirixServer;

/** W8, and how answers are judged: HTTP status and X-Platform mapped to exceptions, and the parsers' error paths. */
@RunWith(RobolectricTestRunner.class)
public class WelvirixResponseTest extends WelvirixTestSupport
{
	/**
	 * The meta holds errorType "oops" and msgs "why"; the expected messages below show them after
	 * the status code as "oops [why]".
	 */
	private static final String META = "{\"meta\":{\"errorType\":\"oops\",\"msgs\":\"why\"}}";

	@Test
	public void w8_setUnityPluginVersionGoesIntoTheUserAgent()
	{
		// invoke, from WelvirixTestSupport, sends the call as Unity would. The version set here
		// must appear as the second slash-separated segment of the User-Agent.
		invoke("setUnityPluginVersion", "4.2");
		HttpGet request = new HttpGet("http://127.0.0.1/");
		// setHttpRequestHeaders writes onto the given request, so a request that is never sent is
		// enough to read the headers back.
		Welvirix_Http.setHttpRequestHeaders(request);
		assertTrue(request.getFirstHeader("User-Agent").getValue().startsWith("GPC/4.2/Android_1.01.08 (ANDROID; ANDROID "));
	}

	@Test
	public void statusAndPlatformHeaderMapToTheirExceptions() throws Exception
	{
		// A 200 answer with X-Platform "welvirix" passes, and checkResponse returns the body text
		// unchanged.
		assertEquals(META, Welvirix_Http.checkResponse(answer(200, "welvirix", META), Welvirix_GetCall.Format.JSON));
		// Every error status tried here, client or server side, gives the same message shape; for
		// example, 400 gives "Request code 400: oops [why]".
		for (int status : new int[] { 400, 401, 404, 500, 503 })
			assertEquals("Request code " + status + ": oops [why]", badRequest(answer(status, "welvirix", META), Welvirix_GetCall.Format.JSON));
		// With the HTML format neither meta field is filled, so the message keeps only the code
		// and empty brackets.
		assertEquals("Request code 404:  []", badRequest(answer(404, "welvirix", "<html/>"), Welvirix_GetCall.Format.HTML));
		// Asking for JSON when the body is HTML is reported as a parsing problem, not as the
		// status message.
		assertTrue(badRequest(answer(500, "welvirix", "<html/>"), Welvirix_GetCall.Format.JSON).startsWith("Request content parsing problem"));
		// A missing X-Platform header, a different platform value, or no response at all each
		// count as the Welvirix host not being reached, even with status 200.
		for (HttpResponse foreign : new HttpResponse[] { answer(200, null, META), answer(200, "proxy", META), null })
			assertThrows(Welvirix_HostNotReachableException.class, () -> Welvirix_Http.checkResponse(foreign, Welvirix_GetCall.Format.JSON));
		// Through a call to the stand-in: wrong credentials are refused with 401 and the server's meta.
		Welvirix_Constants.setConsumerKey(WelvirixServer.CONSUMER_KEY);
		// The key is right and only the secret is wrong.
		Welvirix_Constants.setConsumerSecret("wrong");
		// runCall reports the refusal by throwing, not through its return value.
		Welvirix_BadRequestException refused = assertThrows(Welvirix_BadRequestException.class, () -> new Welvirix_GetStatusCall().runCall());
		assertEquals("Request code 401: unauthorized [Wrong consumer key or secret]", refused.getMessage());
	}

	@Test
	public void parsersRejectBrokenAnswersAndDefaultMissingFields() throws Exception
	{
		// A meta-only answer with no response object. Every parser below throws on it except the
		// user-info parser.
		String noResponse = "{\"meta\":{}}";
		assertThrows(JSONException.class, () -> Welvirix_ScoreResponseParser.parse(noResponse));
		assertThrows(JSONException.class, () -> Welvirix_NicknameParser.parse(noResponse));
		assertThrows(JSONException.class, () -> Welvirix_VoteResponseParser.parse(noResponse));
		assertThrows(JSONException.class, () -> Welvirix_RankParser.parse(noResponse));
		assertThrows(JSONException.class, () -> Welvirix_RawLeaderboardParser.parse(noResponse));
		assertThrows(JSONException.class, () -> Welvirix_InfoParser.parse(noResponse));
		// The user-info parser throws on text that is not JSON, and on a user object holding only
		// a string id.
		assertThrows(JSONException.class, () -> Welvirix_UserInfoParser.parse("<html/>"));
		assertThrows(JSONException.class, () -> Welvirix_UserInfoParser.parse("{\"response\":{\"user\":{\"id\":\"x\"}}}"));
		// For a missing response it returns an empty map instead of throwing.
		assertTrue(Welvirix_UserInfoParser.parse(noResponse).isEmpty());
		// The numeric id comes back as the double 4.0 under PlayerId, and a nickname given as the
		// string "null" adds no entry.
		assertEquals("{PlayerId=4.0}", Welvirix_UserInfoParser.parse("{\"response\":{\"user\":{\"id\":4,\"nickname\":\"null\"}}}").toString());
		// A refused nickname must carry a suggestion; a result the parser does not know counts as refused.
		assertThrows(JSONException.class, () -> Welvirix_NicknameParser.parse("{\"response\":{\"result\":\"Nickname not available\"}}"));
		// An unknown result string that comes with a suggestion still parses, and counts as not
		// available.
		assertFalse(Welvirix_NicknameParser.parse("{\"response\":{\"result\":\"?\",\"suggestedNickname\":\"A1\"}}").isNicknameAvailable());
		// An empty response object gives defaults: not a high score, and leaderboard id -1.
		Welvirix_ScoreResponse score = Welvirix_ScoreResponseParser.parse("{\"response\":{}}");
		assertFalse(score.isHighScore());
		assertEquals(-1, score.getLeaderboardId());
		Welvirix_VoteResponse vote = Welvirix_VoteResponseParser.parse("{\"response\":{}}");
		// Defaults for an empty vote response: an empty choice, first cast true, schema, user and
		// client ids of -1, and an empty leaderboard info object.
		assertEquals("|true|-1|-1|-1|{}", vote.getChoice() + "|" + vote.isFirstCast() + "|" + vote.getLeaderboardSchema() + "|" + vote.getUserId()
				+ "|" + vote.getClientId() + "|" + vote.getLeaderboardInfo());
	}

	private static HttpResponse answer(int status, String platform, String body) throws Exception
	{
		// The reason phrase is left empty; the expected messages come only from the code and the
		// body's meta.
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
		// Passing null leaves the header out entirely, which is how the missing-platform case is
		// built.
		if (platform != null)
			response.setHeader("X-Platform", platform);
		// The body is encoded as UTF-8 so that checkResponse reads back the same text.
		response.setEntity(new StringEntity(body, "UTF-8"));
		return response;
	}

	private static String badRequest(HttpResponse response, Welvirix_GetCall.Format format)
	{
		// Requires checkResponse to throw Welvirix_BadRequestException and returns only its
		// message, so callers compare plain strings.
		return assertThrows(Welvirix_BadRequestException.class, () -> Welvirix_Http.checkResponse(response, format)).getMessage();
	}
}
