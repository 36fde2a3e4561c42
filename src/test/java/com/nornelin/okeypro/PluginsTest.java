/*
 * Drives each plugin through pluginSend and checks three things: the value it answers, the events
 * it queues for the engine (drained with events), and the library calls logged under each tag.
 * Each test starts from a fresh recording activity. Threads settle after every send, so queued
 * work finishes before the checks.
 */
package com.nornelin.okeypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.nornelin.plugins.iap.IapPlugin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class PluginsTest extends NgineTestCase
{
	@Test
	public void consentInitializesMobileAdsOnce() throws Exception
	{
		// Consent sent twice must initialize only once: one initialized event, and one setConsent
		// after the resume logged at startup.
		send("admob-core-user-gave-gdpr-consent", "{}");
		send("admob-core-user-gave-gdpr-consent", "{}");
		assertEquals(Arrays.asList("admob-core-initialized {}"), events("admob-core"));
		assertEquals(Arrays.asList("onResume", "setConsent true"), logged("IronSource"));
	}

	@Test
	public void interstitialLoadsShowsAndCloses() throws Exception
	{
		// A load with no unit_id yields no event; one with an empty unit_id yields loadfailed.
		send("admob-interstitial-load", "{}");
		assertEquals(Collections.emptyList(), events("admob-interstitial"));
		send("admob-interstitial-load", "{\"unit_id\":\"\"}");
		assertEquals(Arrays.asList("admob-interstitial-loadfailed {}"), events("admob-interstitial"));

		send("admob-interstitial-load", "{\"unit_id\":\"inter\"}");
		// Each load answers loaded, including the one repeated with the same unit.
		send("admob-interstitial-load", "{\"unit_id\":\"inter\"}");
		send("admob-interstitial-show", "{\"mute\":true}");
		assertEquals(Arrays.asList("admob-interstitial-loaded {}", "admob-interstitial-loaded {}",
				"admob-interstitial-closed {}"), events("admob-interstitial"));
		// The mute flag given with show is passed to the library.
		assertTrue(logged("MobileAds").contains("setAppMuted true"));
	}

	@Test
	public void rewardedAdAnswersOkAndCompletes() throws Exception
	{
		assertEquals("OK", send("admob-rewarded-load", "{\"unit_id\":\"rewarded\"}"));
		assertEquals("OK", send("admob-rewarded-show", "{}"));
		// A second show still answers OK but adds no event; only one completed follows the single
		// load.
		assertEquals("OK", send("admob-rewarded-show", "{}"));
		assertEquals(Arrays.asList("admob-rewarded-loaded {}", "admob-rewarded-completed {}"), events("admob-rewarded"));
	}

	@Test
	public void chartboostShowsWhatItsStateAllows() throws Exception
	{
		send("chartboost-show", "{}");
		send("chartboost-set-state", "{\"enable\":false}");
		send("chartboost-show", "{\"location\":\"Level\"}");
		send("chartboost-apps-show", "{}");
		send("chartboost-rewardedvideo-show", "{}");
		// Only one interstitial completes across the two shows, and the rewarded video reports
		// Reward 10.
		assertEquals(Arrays.asList("chartboost-complete {}", "chartboost-rewardedvideo-complete {\"Reward\":10}"), events("chartboost"));
		// The given location is passed through; with none given, the more-apps call uses Default.
		assertTrue(logged("Chartboost").containsAll(Arrays.asList("showInterstitial Level", "showMoreApps Default")));
	}

	@Test
	public void connectionTypeTellsConnectedAndFastNetworks()
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each row is network type, subtype and connected flag, then the expected isConnected and
		// isFast answers; a connected EDGE network is connected but not fast.
		Object[][] networks = {
				{ ConnectivityManager.TYPE_WIFI, 0, true, "YES", "YES" },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, "YES", "YES" },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, "YES", "NO" },
				{ ConnectivityManager.TYPE_WIFI, 0, false, "NO", "NO" } };
		for (Object[] n : networks)
		{
			boolean connected = (Boolean) n[2];
			// Replaces the active network before each pair of questions.
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
					connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
					(Integer) n[0], (Integer) n[1], true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
			assertEquals(n[3], activity.pluginSend("connectionType-isConnected", "{}"));
			assertEquals(n[4], activity.pluginSend("connectionType-isFast", "{}"));
		}
	}

	@Test
	public void facebookSignsInAnswersMeAndSignsOut() throws Exception
	{
		// Login comes before init here, and both report the same session token.
		send("facebook-login", "{}");
		send("facebook-init", "{}");
		send("facebook-me", "{\"callId\":\"c1\"}");
		send("facebook-logout", "{}");
		send("facebook-me", "{\"callId\":\"c2\"}");

		List<String> events = events("facebook");
		assertEquals(5, events.size());
		// The token is 36 characters of hex digits and dashes, the shape of a UUID.
		assertTrue(events.get(0).matches("facebook-session-state \\{\"token\":\"[-0-9a-f]{36}\"\\}"));
		assertEquals(events.get(0), events.get(1));
		// me answers with a numeric id and echoes the caller's callId.
		assertTrue(events.get(2).matches("facebook-me \\{\"id\":\"\\d+\",\"callId\":\"c1\"\\}"));
		// After logout, only empty session states follow, two of them, and there is no me answer
		// for c2.
		assertEquals(Arrays.asList("facebook-session-state {}", "facebook-session-state {}"), events.subList(3, 5));
	}

	@Test
	public void firebaseAnalyticsGetsEventsWithCutNamesAndNumbersAsDoubles() throws Exception
	{
		send("firebase-event", "{\"name\":\"level-start\"}");
		// Parameter values that parse as numbers are logged as doubles, 12 as 12.0; other values
		// stay strings.
		send("firebase-event-map", "{\"name\":\"a-very-long-event-name-that-goes-past-forty-characters\",\"parameters\":{\"score\":\"12\",\"mode\":\"ranked\"}}");
		send("firebase-set-user-property", "{\"name\":\"tier\",\"value\":\"gold\"}");
		send("firebase-set-user-id", "{\"userid\":\"u1\"}");
		send("firebase-set-current-screen", "{\"name\":\"lobby\"}");
		send("firebase-request-token", "{}");

		List<String> log = logged("FirebaseAnalytics");
		assertEquals("logEvent level_start", log.get(0));
		// Dashes become underscores and the name is cut to 40 characters, so the long name ends at
		// "past_fo".
		assertTrue(log.get(1), log.get(1).startsWith("logEvent a_very_long_event_name_that_goes_past_fo "));
		assertTrue(log.get(1), log.get(1).contains("score=12.0") && log.get(1).contains("mode=ranked"));
		assertEquals(Arrays.asList("setUserProperty tier=gold", "setUserId u1", "setCurrentScreen lobby"), log.subList(2, 5));
		// An unsupported command is logged rather than thrown.
		assertTrue(logged("ngine-firebase").contains("NOT SUPPORTING firebase-request-token"));
		try
		{
			// An event without a name throws instead.
			activity.pluginSend("firebase-event", "{}");
			fail("firebase-event without a name must throw");
		}
		catch (RuntimeException expected)
		{
		}
	}

	@Test
	public void remoteConfigFetchesActivatesAndAnswersValues() throws Exception
	{
		// With an expiry of 0, the fetch reports success as the string "1".
		send("firebase-remote-fetch", "{\"cacheExpirationSeconds\":0}");
		assertEquals(Arrays.asList("firebase-remote-fetched {\"success\":\"1\"}"), events("firebase"));
		send("firebase-remote-activateFetched", "{}");
		// After activation, a fetched key reports source remote with its value; an unknown key
		// reports source static and no value.
		assertEquals("{\"source\":\"remote\",\"value\":\"250\"}", activity.pluginSend("firebase-remote-get-value", "{\"key\":\"daily_bonus\"}"));
		assertEquals("{\"source\":\"static\"}", activity.pluginSend("firebase-remote-get-value", "{\"key\":\"missing\"}"));
	}

	@Test
	public void flurryEventsReachFlurryOnceTheTrackingCodeIsSet() throws Exception
	{
		// This event comes before the tracking code is set and is absent from the checked list.
		send("flurry-event", "{\"name\":\"level\"}");
		send("flurry-set", "{\"code\":\"abc\"}");
		send("flurry-page-view", "{}");
		send("flurry-event", "{\"name\":\"level\"}");
		send("flurry-event-map", "{\"name\":\"won\",\"parameters\":{\"score\":\"7\"}}");
		controller.pause().stop();
		send("flurry-event", "{\"name\":\"after-stop\"}");

		// Entries 2 to 6 of the log: the session starts once the code is set, an event without
		// parameters logs null, and stop ends the session.
		assertEquals(Arrays.asList("onStartSession", "onPageView", "logEvent level null", "logEvent won {score=7}", "onEndSession"),
				logged("FlurryAgent").subList(2, 7));
	}

	@Test
	public void iapQueriesAndPurchasesUnpaid() throws Exception
	{
		try
		{
			// A query sent before iap-init throws.
			activity.pluginSend("iap-query", "{}");
			fail("iap commands before iap-init must throw");
		}
		catch (RuntimeException expected)
		{
		}
		send("iap-init", "{\"key\":\"\"}");
		send("iap-query", "{\"skuList\":[\"gold_100\"]}");
		// The purchase is never paid: the flow reports that the user canceled, which reaches the
		// engine as ErrorCode 1.
		send("iap-purchase", "{\"sku\":\"gold_100\"}");
		send("iap-consume", "{\"purchaseToken\":\"t\"}");

		assertEquals(Arrays.asList("iap-init-done {}",
				"iap-query-finished {\"Success\":true,\"SkuList\":{\"gold_100\":{\"Price\":\"$0.99\",\"Title\":\"gold 100\",\"Description\":\"In-app product gold_100\",\"Sku\":\"gold_100\"}}}",
				"iap-purchase-error {\"Success\":false,\"ErrorCode\":1}"), events("iap"));
		// Resuming queries owned purchases again, which is the last logged line.
		controller.pause().resume();
		assertEquals(Arrays.asList("startConnection", "queryPurchasesAsync inapp", "queryProductDetailsAsync 1 products",
				"launchBillingFlow: unpaid, the user canceled", "consumeAsync t", "queryPurchasesAsync inapp"), logged("BillingClient"));
	}

	@Test
	public void paidPurchasesAreReportedOncePerTokenAndState() throws Exception
	{
		// Index 8 is the IapPlugin by the activity's registration order.
		IapPlugin iap = (IapPlugin) activity.plugins.get(8);
		String pending = "{\"productIds\":[\"gold_100\"],\"purchaseToken\":\"tok\",\"purchaseState\":" + Purchase.PurchaseState.PENDING + "}";
		// The same purchase JSON with the state switched from pending to purchased.
		String paid = pending.replace(":" + Purchase.PurchaseState.PENDING + "}", ":" + Purchase.PurchaseState.PURCHASED + "}");
		BillingResult ok = new BillingResult(BillingClient.BillingResponseCode.OK, "");
		// Each state arrives twice for the same token, and the repeat of each pair must be
		// ignored.
		for (String json : new String[] { pending, pending, paid, paid })
			iap.onPurchasesUpdated(ok, Arrays.asList(new Purchase(json, "sig")));

		List<String> events = events("iap");
		assertEquals(2, events.size());
		assertTrue(events.get(0).startsWith("iap-purchase-handle-pending {"));
		assertTrue(events.get(1).startsWith("iap-purchase-handle {"));
		// The paid event names the product as Sku, next to its token.
		assertTrue(events.get(1).contains("\"Sku\":\"gold_100\",\"PurchaseToken\":\"tok\""));
	}

	@Test
	public void keyboardShowsTakesTextOnDoneAndHides() throws Exception
	{
		// Show fills the label, the field's hint and the cancel button from title, placeholder and
		// buttonCancel.
		send("keyboard-show", "{\"title\":\"Your name\",\"placeholder\":\"Name\",\"buttonCancel\":\"Close\"}");
		EditText field = (EditText) activity.findViewById(R.id.keyboard_et);
		assertEquals("Your name", ((TextView) activity.findViewById(R.id.keyboard_label)).getText().toString());
		assertEquals("Name", field.getHint().toString());
		assertEquals("Close", ((TextView) activity.findViewById(R.id.keyboard_cancel)).getText().toString());
		assertEquals("YES", activity.pluginSend("keyboard-is-visible", "{}"));

		field.setText("Player One");
		// Done sends the text as one event and hides the keyboard.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Arrays.asList("keyboard-text {\"text\":\"Player One\"}"), events("keyboard"));
		assertEquals("NO", activity.pluginSend("keyboard-is-visible", "{}"));
		assertEquals(View.GONE, activity.findViewById(R.id.keyboard_container).getVisibility());

		send("keyboard-show", "{\"title\":\"t\",\"placeholder\":\"p\",\"buttonCancel\":\"c\"}");
		field.setText("draft");
		// Reset empties the field.
		send("keyboard-reset-text", "{}");
		assertEquals("", field.getText().toString());
		// The cancel button hides the keyboard, and so does the hide command below.
		activity.findViewById(R.id.keyboard_cancel).performClick();
		assertEquals("NO", activity.pluginSend("keyboard-is-visible", "{}"));
		send("keyboard-show", "{\"title\":\"t\",\"placeholder\":\"p\",\"buttonCancel\":\"c\"}");
		send("keyboard-hide", "{}");
		assertEquals("NO", activity.pluginSend("keyboard-is-visible", "{}"));
	}

	@Test
	public void vungleIsReadyAndPlaysAnAd() throws Exception
	{
		// The availability check also queues a ready event ahead of its result.
		send("vungle-isAvaliable", "{}");
		send("vungle-playAd", "{\"incentivized\":true,\"placement\":\"end\",\"sounds\":false}");
		// The ad reports a start, a complete 15-second view and an end without a call-to-action
		// click.
		assertEquals(Arrays.asList("vungle-ready {}", "vungle-isAvaliable-result {\"isCachedAdAvailable\":true}", "vungle-adStart {}",
				"vungle-videoView {\"isCompletedView\":true,\"watchedMillis\":15000,\"videoDurationMillis\":15000}",
				"vungle-adEnd {\"wasCallToActionClicked\":false}"), events("vungle"));
	}
}
