/*
 * Robolectric tests of the auction path as Unity sees it: the server's bidders are priced, the SDK
 * is initialized through PamUnityPlugin, and each test waits for a winner to load, shows it, and
 * checks the callbacks Unity receives together with the auctions, win notices and events the
 * server records. They cover second-price and first-price settlement, a winner that fails to load
 * or show, showing with nothing loaded, and instructions fetched again after a user id or consent
 * change.
 */
package com.melravo.sdk.unity

import ads.core.ServiceLocator
import android.app.Activity
import com.melravo.sdk.mediation.MediationInstructionsProvider
import com.melravo.unity.awaitOnMainLooper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.AdServices

@RunWith(RobolectricTestRunner::class)
class AuctionShowTest : SdkTest() {

    /** AdMob bids more for interstitials, Audience Network for rewarded videos. */
    private fun start(appId: String = "game-1") {
        // Prices are set before init, so the first auctions use them: "ADMOB" wins interstitials,
        // 2.0 over 1.5, and "FACEBOOK" wins rewarded videos, 3.0 over 1.0.
        server.setPrice("ADMOB", "INTERSTITIAL", 2.0)
        server.setPrice("FACEBOOK", "INTERSTITIAL", 1.5)
        server.setPrice("ADMOB", "REWARDED_VIDEO", 1.0)
        server.setPrice("FACEBOOK", "REWARDED_VIDEO", 3.0)
        PamUnityPlugin.init(Robolectric.buildActivity(Activity::class.java).setup().get(), appId, "user-1", 1, "", unity)
        unity.next("onInitialized")
    }

    /**
     * takeIf turns false into null, so the wait goes on until ready() is true or 10 s pass.
     */
    private fun awaitReady(ready: () -> Boolean) = awaitOnMainLooper("an ad ready", 10) { ready().takeIf { it } }

    /**
     * Matches each win notice's auctionId to a recorded auction of the given ad type, so
     * interstitial and rewarded notices aren't mixed up.
     */
    private fun winner(adType: String) = awaitOnMainLooper("the win notice") {
        server.notices.firstOrNull { notice -> server.auctions.any { it.get("id").asString == notice.get("auctionId").asString && it.getAsJsonObject("impression").get("adType").asString == adType } }
    }

    @Test
    fun theInterstitialWinnerIsReadyThenShowsAndTheNextAuctionStarts() {
        // Nothing is ready before init; the empty placement appears to Unity as "Default
        // Interstitial".
        assertFalse(PamUnityPlugin.isInterstitialReady(""))
        start()
        awaitReady { PamUnityPlugin.isInterstitialReady("") }
        assertEquals("onStatusChange Default Interstitial INTERSTITIAL AVAILABLE", unity.next("onStatusChange Default Interstitial"))
        // userClicks makes the shown ad report a click, hence onClicked in the expected list.
        AdServices.userClicks = true
        PamUnityPlugin.showInterstitial("")
        assertEquals(listOf(
            "onOpened Default Interstitial INTERSTITIAL ADMOB",
            "onImpression Default Interstitial INTERSTITIAL ADMOB",
            "onClicked Default Interstitial INTERSTITIAL ADMOB",
            "onClosed Default Interstitial INTERSTITIAL ADMOB"), unity.callsUntil("onClosed"))
        // The loser was released when the winner loaded, the winner when it was shown: both bid again.
        val next = awaitOnMainLooper("the next interstitial auction") {
            // getOrNull(1) is the second interstitial auction; null until it is recorded keeps the
            // wait going.
            server.auctions.filter { it.getAsJsonObject("impression").get("adType").asString == "INTERSTITIAL" }.getOrNull(1)
        }
        assertEquals(setOf("ADMOB", "FACEBOOK"), next.getAsJsonObject("bidderSpecificData").keySet())
    }

    @Test
    fun theRewardedWinnerShowsAndRewardsWhereTheCountryIsUnknown() {
        server.country = null
        assertFalse(PamUnityPlugin.isRewardedVideoReady("shop"))
        start()
        awaitReady { PamUnityPlugin.isRewardedVideoReady("shop") }
        PamUnityPlugin.showRewardedVideo("shop")
        // Unity's callbacks name the "FACEBOOK" bidder's network FAN.
        assertEquals(listOf(
            "onOpened shop REWARDED_VIDEO FAN",
            "onImpression shop REWARDED_VIDEO FAN",
            "onRewardedVideoCompleted shop FAN",
            "onClosed shop REWARDED_VIDEO FAN"), unity.callsUntil("onClosed"))
    }

    @Test
    fun theWinnerPaysTheSecondPricePlusACentOrItsOwnPrice() {
        start()
        val notice = winner("INTERSTITIAL")
        assertEquals("ADMOB", notice.get("winner").asString)
        // Second price plus a cent: the loser bid 1.5, so the winner pays 1.51, below its own 2.0;
        // the 0.0 delta asks for the exact double.
        assertEquals(1.51, notice.get("winnerPrice").asDouble, 0.0)
        // participants lists only the losing bidder, not the winner.
        assertEquals("[\"FACEBOOK\"]", notice.get("participants").toString())
    }

    @Test
    fun underFirstPriceAndAZeroTimeoutSettingTheWinnerPaysItsOwnPrice() {
        start("game-first-price")
        val notice = winner("REWARDED_VIDEO")
        assertEquals("FACEBOOK", notice.get("winner").asString)
        // Under first price the winner pays its own 3.0 rather than 1.0 + 0.01.
        assertEquals(3.0, notice.get("winnerPrice").asDouble, 0.0)
    }

    @Test
    fun whenTheWinnerFailsToLoadTheNextBidderLoads() {
        // The interstitial winner "ADMOB" doesn't fill, so the "FACEBOOK" bidder's ad, named FAN
        // to Unity, is the one shown.
        AdServices.unfilled.add("ADMOB")
        start()
        awaitReady { PamUnityPlugin.isInterstitialReady("") }
        PamUnityPlugin.showInterstitial("")
        assertEquals("onClosed Default Interstitial INTERSTITIAL FAN", unity.callsUntil("onClosed").last())
    }

    @Test
    fun showingWithNothingLoadedReachesUnityAsFailedToShow() {
        PamUnityPlugin.init(Robolectric.buildActivity(Activity::class.java).setup().get(), "game-1", "user-1", 1, "", unity)
        unity.next("onInitialized")
        PamUnityPlugin.showInterstitial("lobby")
        // With no network, that field is empty, hence the two spaces before SHOW_FAILED.
        assertEquals("onFailedToShow lobby INTERSTITIAL  SHOW_FAILED", unity.next("onFailedToShow"))
    }

    @Test
    fun aFailedShowReachesUnityAndANewAuctionFollows() {
        AdServices.failingShows.add("ADMOB")
        start()
        awaitReady { PamUnityPlugin.isInterstitialReady("") }
        PamUnityPlugin.showInterstitial("")
        // The failed show names the winner and SHOW_FAILED; a second interstitial auction still
        // follows.
        assertEquals("onFailedToShow Default Interstitial INTERSTITIAL ADMOB SHOW_FAILED", unity.next("onFailedToShow"))
        awaitOnMainLooper("the next interstitial auction") {
            server.auctions.filter { it.getAsJsonObject("impression").get("adType").asString == "INTERSTITIAL" }.getOrNull(1)
        }
    }

    @Test
    fun aNewUserIdOrConsentFetchesTheInstructionsAgainAndAdsAndEventsGoOn() {
        start()
        awaitReady { PamUnityPlugin.isInterstitialReady("") }
        PamUnityPlugin.showInterstitial("")
        unity.callsUntil("onClosed")
        PamUnityPlugin.setUserId("x")
        // A new user id fetches the instructions again, with u=x in the request.
        awaitOnMainLooper("instructions asked for user x") { server.instructionRequests.firstOrNull { "&u=x&" in it } }
        awaitReady { PamUnityPlugin.isInterstitialReady("") }
        PamUnityPlugin.showInterstitial("")
        assertEquals("onClosed Default Interstitial INTERSTITIAL ADMOB", unity.callsUntil("onClosed").last())
        // Later auctions carry the new gameUserId.
        awaitOnMainLooper("an auction for user x") { server.auctions.firstOrNull { it.get("gameUserId").asString == "x" } }

        PamUnityPlugin.setPrivacyConsent(0)
        // Consent 0 goes out as pc=RESTRICTED.
        awaitOnMainLooper("instructions asked with the new consent") { server.instructionRequests.firstOrNull { "&pc=RESTRICTED&" in it } }
        // Waits until the provider holds instructions again before disposing.
        awaitOnMainLooper("the new instructions") { ServiceLocator.getService(MediationInstructionsProvider::class.java).instructions }
        PamUnityPlugin.dispose("level end")
        val dispose = awaitOnMainLooper("the DISPOSE event", 10) { server.events.firstOrNull { it.get("eventType").asString == "DISPOSE" } }
        // The DISPOSE event carries the user id set last.
        assertEquals("x", dispose.get("gameUserId").asString)
    }
}
