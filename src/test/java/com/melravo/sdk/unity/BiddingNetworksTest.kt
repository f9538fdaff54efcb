/*
 * Robolectric tests that let one network's bidder win both the interstitial and the rewarded
 * auction of app "game-networks", then show each ad and compare Unity's callbacks with the full
 * expected sequence. Two more tests cover a winner that doesn't fill and a show that fails.
 */
package com.melravo.sdk.unity

import android.app.Activity
import com.melravo.unity.awaitOnMainLooper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.AdServices

@RunWith(RobolectricTestRunner::class)
class BiddingNetworksTest : SdkTest() {

    @Before
    fun setUp() {
        // Clicks are on in every test, so each expected sequence has onClicked.
        AdServices.userClicks = true
        AdServices.rewardedUnits.addAll(listOf("vz-rewarded", "REWARDED-1"))
    }

    /** Only these bidders bid, the first highest, so it wins both auctions. */
    private fun start(vararg bidders: String) {
        // Example: start("VUNGLE", "UNITY") prices VUNGLE at 2.0 and 4.0 and UNITY at 1.0 and 3.0.
        bidders.forEachIndexed { index, bidder ->
            server.setPrice(bidder, "INTERSTITIAL", 2.0 - index)
            server.setPrice(bidder, "REWARDED_VIDEO", 4.0 - index)
        }
        PamUnityPlugin.init(Robolectric.buildActivity(Activity::class.java).setup().get(), "game-networks", "user-1", 1, "", unity)
        unity.next("onInitialized")
    }

    /** Shows an interstitial and a rewarded video and gives Unity's callbacks for each. */
    private fun showBoth(): List<List<String>> {
        awaitOnMainLooper("an interstitial ready", 10) { PamUnityPlugin.isInterstitialReady("").takeIf { it } }
        PamUnityPlugin.showInterstitial("")
        // The interstitial closes before the rewarded video is awaited, so the two call lists stay
        // apart.
        val interstitial = unity.callsUntil("onClosed")
        awaitOnMainLooper("a rewarded video ready", 10) { PamUnityPlugin.isRewardedVideoReady("").takeIf { it } }
        PamUnityPlugin.showRewardedVideo("")
        return listOf(interstitial, unity.callsUntil("onClosed"))
    }

    /**
     * Empty placements appear as Default Interstitial and Default Rewarded; the rewarded list adds
     * onRewardedVideoCompleted before onClosed.
     */
    private fun expected(network: String) = listOf(
        listOf("onOpened Default Interstitial INTERSTITIAL $network", "onImpression Default Interstitial INTERSTITIAL $network",
            "onClicked Default Interstitial INTERSTITIAL $network", "onClosed Default Interstitial INTERSTITIAL $network"),
        listOf("onOpened Default Rewarded REWARDED_VIDEO $network", "onImpression Default Rewarded REWARDED_VIDEO $network",
            "onClicked Default Rewarded REWARDED_VIDEO $network", "onRewardedVideoCompleted Default Rewarded $network",
            "onClosed Default Rewarded REWARDED_VIDEO $network"))

    @Test
    fun ironSourceWinsLoadsAndShows() {
        start("IRONSOURCE")
        assertEquals(expected("IRONSOURCE"), showBoth())
    }

    @Test
    fun adColonyWinsLoadsAndShows() {
        start("ADCOLONY")
        assertEquals(expected("ADCOLONY"), showBoth())
    }

    @Test
    fun vungleWinsLoadsAndShows() {
        start("VUNGLE")
        assertEquals(expected("VUNGLE"), showBoth())
    }

    @Test
    fun unityAdsWinsLoadsAndShows() {
        start("UNITY")
        assertEquals(expected("UNITY"), showBoth())
    }

    @Test
    fun aWinnerThatFailsToLoadLeavesTheShowToTheNextBidder() {
        AdServices.unfilled.add("VUNGLE")
        // VUNGLE bids highest but doesn't fill, so UNITY, the next bidder, shows both ads.
        start("VUNGLE", "UNITY")
        assertEquals(expected("UNITY"), showBoth())
    }

    @Test
    fun aFailedShowReachesUnityWithTheNetworksErrorMapped() {
        AdServices.failingShows.add("IRONSOURCE")
        start("IRONSOURCE")
        awaitOnMainLooper("a rewarded video ready", 10) { PamUnityPlugin.isRewardedVideoReady("").takeIf { it } }
        PamUnityPlugin.showRewardedVideo("")
        // The network's failed show reaches Unity as SHOW_FAILED, with IRONSOURCE named.
        assertEquals("onFailedToShow Default Rewarded REWARDED_VIDEO IRONSOURCE SHOW_FAILED", unity.next("onFailedToShow"))
    }
}
