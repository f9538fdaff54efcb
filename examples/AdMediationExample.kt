/*
 * Drives the SDK through one session in the order Unity would: local servers and the URL property
 * first, then init, then one interstitial and one rewarded video, each waited for and shown, then
 * dispose. The recording listener is shared by every step, and each next call takes the following
 * recorded callback, so the printed output follows callback order. After dispose the test reads
 * what the servers collected.
 */
import android.app.Activity
import app.util.ServerUrl
import com.melravo.sdk.unity.PamUnityPlugin
import com.melravo.sdk.unity.RecordingPamListener
import com.melravo.unity.awaitOnMainLooper
import java.nio.file.Paths
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.SdkServer

/**
 * Unity's part in the ad mediation SDK, run under Robolectric: it calls PamUnityPlugin's statics
 * as Unity does, shows an interstitial and a rewarded video once their auctions have a loaded
 * winner, and prints what comes back, then what the SDK's servers (the stand-in on this machine)
 * received.
 */
@RunWith(RobolectricTestRunner::class)
class AdMediationExample {

    @Test
    fun run() {
        // use closes the servers when the block ends; the property set next must be in place
        // before init, because ServerUrl.resolve reads it on each request.
        SdkServer(Paths.get("src/test/resources/mi")).use { servers ->
            System.setProperty(ServerUrl.PROPERTY, servers.baseUrl())
            // Networks are priced in opposite order per ad type (2.0 over 1.5, then 1.0 under
            // 3.0), so the printed win notices show each auction's pick.
            servers.setPrice("ADMOB", "INTERSTITIAL", 2.0)
            servers.setPrice("FACEBOOK", "INTERSTITIAL", 1.5)
            servers.setPrice("ADMOB", "REWARDED_VIDEO", 1.0)
            servers.setPrice("FACEBOOK", "REWARDED_VIDEO", 3.0)
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val unity = RecordingPamListener()
            // Prints recorded calls until one starts with last, and prints that one too.
            fun printCallsUntil(last: String) {
                do { val call = unity.next(); println(call) } while (!call.startsWith(last))
            }

            println("getPamSdkVersion: ${PamUnityPlugin.getPamSdkVersion()}")
            PamUnityPlugin.registerClientLogger { level, tag, message, _ -> if (level >= 6) println("log $level $tag $message") }
            PamUnityPlugin.init(activity, "game-1", "user-1", 1, "", unity)
            println(unity.next("onInitialized"))
            PamUnityPlugin.setCustomProperty("level", "7")
            PamUnityPlugin.setCustomAnalyticsValues("campaign", "spring", "b")
            PamUnityPlugin.setUserUnderAgeOfConsent(false)
            PamUnityPlugin.setDebugLogEnabled(false)
            println("isInterstitialReady: ${PamUnityPlugin.isInterstitialReady("")}")
            // takeIf maps false to null, which is the value awaitOnMainLooper keeps waiting past.
            awaitOnMainLooper("an interstitial", 10) { PamUnityPlugin.isInterstitialReady("").takeIf { it } }
            println("isInterstitialReady: true")
            PamUnityPlugin.showInterstitial("")
            printCallsUntil("onClosed")
            awaitOnMainLooper("a rewarded video", 10) { PamUnityPlugin.isRewardedVideoReady("shop").takeIf { it } }
            println("isRewardedVideoReady: true")
            PamUnityPlugin.showRewardedVideo("shop")
            printCallsUntil("onClosed")
            PamUnityPlugin.dispose("game over")

            // Waiting for DISPOSE first means the counts below include it.
            awaitOnMainLooper("the dispose event") { servers.events.firstOrNull { it.get("eventType").asString == "DISPOSE" } }
            servers.events.map { it.get("eventType").asString }.groupingBy { it }.eachCount()
                .forEach { (type, count) -> println("events server received $count $type event(s)") }
            println("bidding server received ${servers.auctions.size} auction request(s) and these win notices:")
            servers.notices.forEach { println("  ${it.get("winner")} at ${it.get("winnerPrice")}") }
        }
    }
}
