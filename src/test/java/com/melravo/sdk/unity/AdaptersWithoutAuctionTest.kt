/*
 * Robolectric tests that create ads directly through the AdFactory service and check the ordered
 * events each ad's listener receives on load, show, expiry, no-fill and failure. One listener
 * turns every event into text and queues it; eventsUntil drains that queue from the main looper up
 * to a chosen event, and loadAndShow chains a load and a show into the list that is compared with
 * the expected sequences. The AdServices sets, keyed by network name, decide whether a load goes
 * unfilled or expires.
 */
package com.melravo.sdk.unity

import ads.core.ServiceLocator
import ads.events.AdEventListener
import ads.events.AdFailedToShowEvent
import android.app.Activity
import com.melravo.sdk.mediation.AdFactory
import com.melravo.sdk.mediation.AdNetworkType
import com.melravo.sdk.mediation.AdType
import com.melravo.sdk.mediation.AdUnitInfo
import com.melravo.sdk.mediation.MediationAd
import com.melravo.sdk.mediation.MediationInstructionsProvider
import com.melravo.unity.awaitOnMainLooper
import java.util.concurrent.LinkedBlockingQueue
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.AdServices

/** Fyber, Ogury, Draratix, TEST and unknown units hand out no bidder token: the SDK reaches them through DefaultAdFactory.createAd. */
@RunWith(RobolectricTestRunner::class)
class AdaptersWithoutAuctionTest : SdkTest() {

    /**
     * poll returns null while the queue is empty, which keeps awaitOnMainLooper waiting.
     */
    private val events = LinkedBlockingQueue<String>()
    /**
     * Example: a failed show with SHOW_FAILED becomes "ON_FAILED_TO_SHOW SHOW_FAILED"; any other
     * event is just its type name, such as "ON_LOADED".
     */
    private val listener = AdEventListener { event ->
        events.add(event.eventType.name + if (event is AdFailedToShowEvent) " " + event.error else "")
    }
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        AdServices.rewardedUnits.addAll(listOf("fyber-rewarded", "rewarded-placement"))
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // setUp blocks until Unity hears onInitialized, so every test creates ads against an
        // initialized SDK and its instructions.
        PamUnityPlugin.init(activity, "game-1", "user-1", 1, "", unity)
        unity.next("onInitialized")
    }

    private fun create(network: AdNetworkType, appId: String, unitId: String, adType: AdType): MediationAd =
        ServiceLocator.getService(AdFactory::class.java).createAd(AdUnitInfo(network, appId, unitId, adType), listener,
            ServiceLocator.getService(MediationInstructionsProvider::class.java).instructions)

    /**
     * Takes events until one starts with last and returns all of them in order, that one included.
     * Each poll waits up to seconds; a timeout throws and fails the test.
     */
    private fun eventsUntil(last: String, seconds: Int = 5): List<String> {
        val received = mutableListOf<String>()
        // do-while takes at least one event before the check; startsWith lets "ON_FAILED_TO_LOAD"
        // end the wait on "ON_FAILED_TO_LOAD NO_FILL".
        do received.add(awaitOnMainLooper("$last from the ad", seconds) { events.poll() }) while (!received.last().startsWith(last))
        return received
    }

    private fun loadAndShow(ad: MediationAd): List<String> {
        ad.load(activity, null)
        // Waiting for ON_LOADED keeps load events out of the result and has the ad loaded before
        // showAd.
        eventsUntil("ON_LOADED")
        ad.showAd(activity)
        return eventsUntil("ON_CLOSED")
    }

    /**
     * The rewarded sequence below only adds ON_REWARDED_VIDEO_COMPLETE before ON_CLOSED.
     */
    private val interstitialShow = listOf("ON_SHOW_CALLED", "ON_OPENED", "ON_IMPRESSION", "ON_CLOSED")
    private val rewardedShow = listOf("ON_SHOW_CALLED", "ON_OPENED", "ON_IMPRESSION", "ON_REWARDED_VIDEO_COMPLETE", "ON_CLOSED")

    @Test
    fun fyberLoadsAndShows() {
        assertEquals(interstitialShow, loadAndShow(create(AdNetworkType.FYBER, "fyber-app", "fyber-interstitial", AdType.INTERSTITIAL)))
        assertEquals(rewardedShow, loadAndShow(create(AdNetworkType.FYBER, "fyber-app", "fyber-rewarded", AdType.REWARDED_VIDEO)))
    }

    @Test
    fun oguryLoadsShowsAndExpires() {
        assertEquals(interstitialShow, loadAndShow(create(AdNetworkType.OGURY, "ogury-asset-key", "ogury-interstitial", AdType.INTERSTITIAL)))
        assertEquals(rewardedShow, loadAndShow(create(AdNetworkType.OGURY, "ogury-asset-key", "ogury-rewarded", AdType.REWARDED_VIDEO)))

        // OGURY loads now expire; any events before ON_EXPIRED are returned too, so only the last
        // one is asserted.
        AdServices.expiring.add("OGURY")
        create(AdNetworkType.OGURY, "ogury-asset-key", "ogury-interstitial", AdType.INTERSTITIAL).load(activity, null)
        assertEquals("ON_EXPIRED", eventsUntil("ON_EXPIRED").last())
    }

    @Test
    fun draratixLoadsShowsAndExpires() {
        assertEquals(interstitialShow, loadAndShow(create(AdNetworkType.DRARATIX, "draratix-app", "h:interstitial-placement", AdType.INTERSTITIAL)))
        assertEquals(rewardedShow, loadAndShow(create(AdNetworkType.DRARATIX, "draratix-app", "h:rewarded-placement", AdType.REWARDED_VIDEO)))

        AdServices.expiring.add("DRARATIX")
        create(AdNetworkType.DRARATIX, "draratix-app", "h:interstitial-placement", AdType.INTERSTITIAL).load(activity, null)
        assertEquals("ON_EXPIRED", eventsUntil("ON_EXPIRED").last())
    }

    @Test
    fun aLoadThatDoesNotFillFailsWithNoFill() {
        // An unfilled FYBER load reaches the listener as a load failure with NO_FILL.
        AdServices.unfilled.add("FYBER")
        create(AdNetworkType.FYBER, "fyber-app", "fyber-interstitial", AdType.INTERSTITIAL).load(activity, null)
        assertEquals("ON_FAILED_TO_LOAD NO_FILL", eventsUntil("ON_FAILED_TO_LOAD").last())
    }

    @Test
    fun testUnitsBehaveAsTheirModeSays() {
        // TEST's short id maps back to TEST, the same lookup the deserializer uses for "network".
        assertEquals(AdNetworkType.TEST, AdNetworkType.fromShortId(AdNetworkType.TEST.shortId))
        // For TEST units the appId picks the behaviour; FILL shows the rewarded sequence without
        // ON_SHOW_CALLED.
        assertEquals(rewardedShow.filter { it != "ON_SHOW_CALLED" },
            loadAndShow(create(AdNetworkType.TEST, "FILL", "test-unit", AdType.REWARDED_VIDEO)))

        create(AdNetworkType.TEST, "NO_FILL", "test-unit", AdType.INTERSTITIAL).load(activity, null)
        // Whole lists are compared, so the failure must be the first and only event after the
        // load.
        assertEquals(listOf("ON_FAILED_TO_LOAD NO_FILL"), eventsUntil("ON_FAILED_TO_LOAD"))

        val failingShow = create(AdNetworkType.TEST, "FILL_FAIL_SHOW", "test-unit", AdType.INTERSTITIAL)
        failingShow.load(activity, null)
        eventsUntil("ON_LOADED")
        failingShow.showAd(activity)
        assertEquals(listOf("ON_FAILED_TO_SHOW SHOW_FAILED"), eventsUntil("ON_FAILED_TO_SHOW"))

        create(AdNetworkType.TEST, "FILL_EXPIRE", "test-unit", AdType.INTERSTITIAL).load(activity, null)
        // FILL_EXPIRE loads, then expires with nothing in between.
        assertEquals(listOf("ON_LOADED", "ON_EXPIRED"), eventsUntil("ON_EXPIRED"))

        create(AdNetworkType.TEST, "HANG", "test-unit", AdType.INTERSTITIAL).load(activity, null)
        // HANG never calls back: awaitOnMainLooper throws after 2 s, runCatching turns that into
        // null, and null is the pass.
        assertEquals(null, runCatching { awaitOnMainLooper("a callback from the HANG unit", 2) { events.poll() } }.getOrNull())
    }

    @Test
    fun unitsOfAnUnknownNetworkAreNotConfigured() {
        val ad = create(AdNetworkType.UKNOWN, "app", "unit", AdType.INTERSTITIAL)
        ad.load(activity, null)
        assertEquals(listOf("ON_FAILED_TO_LOAD NOT_CONFIGURED"), eventsUntil("ON_FAILED_TO_LOAD"))
        // showAd is still tried after the failed load and fails the same way.
        ad.showAd(activity)
        assertEquals(listOf("ON_FAILED_TO_SHOW NOT_CONFIGURED"), eventsUntil("ON_FAILED_TO_SHOW"))
    }
}
