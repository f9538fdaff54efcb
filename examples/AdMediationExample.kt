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
 * as Unity does and prints what comes back, then what the SDK's servers (the stand-in on this
 * machine) received.
 */
@RunWith(RobolectricTestRunner::class)
class AdMediationExample {

    @Test
    fun run() {
        SdkServer(Paths.get("src/test/resources/mi")).use { servers ->
            System.setProperty(ServerUrl.PROPERTY, servers.baseUrl())
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val unity = RecordingPamListener()

            println("getPamSdkVersion: ${PamUnityPlugin.getPamSdkVersion()}")
            PamUnityPlugin.registerClientLogger { level, tag, message, _ -> if (level >= 6) println("log $level $tag $message") }
            PamUnityPlugin.init(activity, "game-1", "user-1", 1, "", unity)
            println(unity.next("onInitialized"))
            PamUnityPlugin.setCustomProperty("level", "7")
            PamUnityPlugin.setCustomAnalyticsValues("campaign", "spring", "b")
            PamUnityPlugin.setUserUnderAgeOfConsent(false)
            PamUnityPlugin.setDebugLogEnabled(false)
            awaitOnMainLooper("an auction request") { servers.auctions.firstOrNull() }
            PamUnityPlugin.dispose("game over")

            awaitOnMainLooper("the dispose event") { servers.events.firstOrNull { it.get("eventType").asString == "DISPOSE" } }
            servers.events.forEach { println("events server received: $it") }
            println("bidding server received ${servers.auctions.size} auction request(s)")
        }
    }
}
