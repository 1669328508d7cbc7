/*
 * Robolectric tests that drive TKLoggerSDK against a local HTTP server on a free loopback port.
 * setUp resets SDK state, marks the device connected and records each request body into events or
 * adEvents by path. The server answers 200, so every post counts as sent. Each test builds its
 * SDK, makes its calls, then waits on those queues for up to 5 seconds, so a missing request fails
 * the test instead of hanging it.
 */
package com.vellatia.sdk.tk_logger_sdk;

import static com.vellatia.sdk.tk_logger_sdk.SdkTestSupport.context;
import static com.vellatia.sdk.tk_logger_sdk.SdkTestSupport.core;
import static com.vellatia.sdk.tk_logger_sdk.SdkTestSupport.reset;
import static com.vellatia.sdk.tk_logger_sdk.SdkTestSupport.setConnected;
import static com.vellatia.sdk.tk_logger_sdk.SdkTestSupport.waitingEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.sun.net.httpserver.HttpServer;
import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;
import com.vellatia.sdk.tk_logger_sdk.external.LoggerAdFormat;
import com.vellatia.sdk.tk_logger_sdk.external.LoggerSdkSettings;
import com.vellatia.sdk.tk_logger_sdk.external.TKLoggerSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventsTest
{
    private HttpServer server;
    private String baseUrl;
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> adEvents = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception
    {
        reset();
        setConnected(true);
        // Port 0 lets the OS choose a free port; baseUrl reads it back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is read before routing; any path other than /events counts as an ad event.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            (exchange.getRequestURI().getPath().equals("/events") ? events : adEvents).add(body);
            // -1 means no response body; the 200 makes postJson return true.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown()
    {
        // stop(0) shuts the server down at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    private TKLoggerSDK sdkWithBaseUrl()
    {
        // The base URL goes into the settings before getInstance, so posts have a destination from
        // the start.
        LoggerSdkSettings settings = new LoggerSdkSettings(context());
        settings.setBaseUrlString(baseUrl);
        return TKLoggerSDK.getInstance(settings, context());
    }

    /** The events that reach /events, one JSON object each, until count have come. */
    private List<JSONObject> receivedEvents(int count) throws Exception
    {
        List<JSONObject> received = new ArrayList<>();
        // One body can carry several events, since a send posts everything waiting; for example,
        // two bodies of 2 and 4 objects satisfy a count of 6.
        while (received.size() < count)
        {
            String body = events.poll(5, TimeUnit.SECONDS);
            if (body == null)
            {
                throw new AssertionError("only " + received + " arrived");
            }
            JSONArray array = new JSONArray(body);
            for (int i = 0; i < array.length(); i++)
            {
                received.add(array.getJSONObject(i));
            }
        }
        return received;
    }

    private JSONObject receivedAdEvent() throws Exception
    {
        String body = adEvents.poll(5, TimeUnit.SECONDS);
        if (body == null)
        {
            throw new AssertionError("no ad event arrived");
        }
        return new JSONObject(body);
    }

    @Test
    public void eventsAndPurchasesReachTheBackEndWithTheSettings() throws Exception
    {
        TKLoggerSDK sdk = sdkWithBaseUrl();
        sdk.setUserId("player-1");
        sdk.setUserGroup("group-b");
        sdk.setPluginVersion("unity-3.1");
        // User id, group and plugin version are set before initialisation; the level_up checks
        // below read them back from its common properties.
        sdk.initializeSdk();
        sdk.logEvent("level_up", "{\"level\":2}");
        sdk.logEvent("shop_open", Collections.singletonMap("tab", "gems"));
        sdk.logPurchase("gems_100", "sig", "purchase-data", "sku-data");
        sdk.logPurchase("gems_500", "{\"price\":4.99}");

        // Six events: the SDK's own first_launch and launch plus the four calls above. The order
        // holds because every send runs on the single POSTBACKS thread and EventStore keeps
        // insertion order.
        List<JSONObject> received = receivedEvents(6);
        List<String> names = new ArrayList<>();
        for (JSONObject event : received)
        {
            names.add(event.getString("name"));
        }
        assertEquals(List.of("first_launch", "launch", "level_up", "shop_open", "purchase", "purchase"), names);
        JSONObject levelUp = received.get(2);
        assertEquals(2, levelUp.getJSONObject("values").getInt("level"));
        assertEquals("player-1", levelUp.getString("user_id"));
        assertEquals("group-b", levelUp.getString("user_group"));
        assertEquals("unity-3.1", levelUp.getString("plugin_version"));
        assertEquals(TKLoggerSDK.VERSION, levelUp.getString("sdk_version"));
        assertEquals("gems", received.get(3).getJSONObject("values").getString("tab"));
        // The four-argument logPurchase puts signature and dev_env into values next to product_id.
        JSONObject purchase = received.get(4).getJSONObject("values");
        assertEquals("gems_100", purchase.getString("product_id"));
        assertEquals("sig", purchase.getString("signature"));
        assertEquals("android", purchase.getString("dev_env"));
        JSONObject jsonPurchase = received.get(5).getJSONObject("values");
        assertEquals("gems_500", jsonPurchase.getString("product_id"));
        // A delta of 0 requires the exact double parsed from the JSON string.
        assertEquals(4.99, jsonPurchase.getDouble("price"), 0);
    }

    @Test
    public void anEventWaitsWithoutABaseUrlAndGoesOutOnFlush() throws Exception
    {
        // With no base URL, postJson returns false at once, so the event goes back into
        // EventStore.
        TKLoggerSDK sdk = TKLoggerSDK.getInstance(context());
        SdkCore core = core(sdk);
        // Malformed JSON values still produce an event, with empty values, as the last assertion
        // checks.
        sdk.logEvent("broken", "{not json");
        // Once a send has been tried without a base URL, the event still waits.
        CountDownLatch tried = new CountDownLatch(1);
        // flush runs its callback after send returns, so the latch shows that a send attempt
        // finished before the store is inspected.
        core.eventManager.flush(tried::countDown, true);
        assertTrue(tried.await(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("broken"), waitingEvents(core));

        sdk.setBaseUrlString(baseUrl);
        // Now the waiting event is posted; nothing else was tracked, so it is the only one
        // received.
        sdk.flush();
        JSONObject event = receivedEvents(1).get(0);
        assertEquals("broken", event.getString("name"));
        assertEquals(0, event.getJSONObject("values").length());
    }

    @Test
    public void adEventsGoOutWithFormatAndCurrency() throws Exception
    {
        TKLoggerSDK sdk = sdkWithBaseUrl();
        sdk.setDebugMode(true);
        // Format index 1 maps to Interstitial, as the assertion below checks.
        sdk.logAdImpression(1, "applovin", "unit-1", "creative-1", 0.25, "EUR");
        JSONObject impression = receivedAdEvent();
        assertEquals("impression", impression.getString("type"));
        assertEquals("Interstitial", impression.getString("ad_format"));
        assertEquals("EUR", impression.getString("currency"));
        assertEquals(0.25, impression.getDouble("revenue"), 0);
        assertTrue(impression.getBoolean("debug_mode"));

        // With no currency argument, the click reports USD.
        sdk.logAdClick(LoggerAdFormat.Banner, "admob", "unit-2", "creative-2", 0.1);
        JSONObject click = receivedAdEvent();
        assertEquals("click", click.getString("type"));
        assertEquals("Banner", click.getString("ad_format"));
        assertEquals("USD", click.getString("currency"));

        // An index equal to values().length is one past the last format, so the lookup throws
        // before anything is posted; the poll then confirms that no ad event went out.
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> sdk.logAdClick(LoggerAdFormat.values().length, "admob", "unit-3", "creative-3", 0.1, "USD"));
        assertEquals(null, adEvents.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void verboseLoggingSwitchesInfoOutput() throws Exception
    {
        TKLoggerSDK sdk = TKLoggerSDK.getInstance(context());
        // Verbose is off before the first initializeSdk, so the INFO line must not appear.
        sdk.setVerboseLogging(false);
        sdk.initializeSdk();
        assertFalse(infoLogged("maiden launch"));

        // With verbose on, the second initialisation must log its INFO line.
        sdk.setVerboseLogging(true);
        sdk.initializeSdk();
        assertTrue(infoLogged("non-maiden launch"));
    }

    private static boolean infoLogged(String text)
    {
        // ShadowLog keeps every line logged under the SDK's tag in this test; only INFO items
        // count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TKLoggerSdk"))
        {
            if (item.type == Log.INFO && item.msg.contains(text))
            {
                return true;
            }
        }
        return false;
    }
}
