/*
 * Robolectric tests of PamUnityPlugin's entry points: init success and its failure cases,
 * instructions fetched late or served from cache, event batching to the events server, settings
 * reaching the services and singletons that read them, the client logger, the application class
 * and the integration check. Each test drives the SDK through the plugin, then awaits results on
 * the main looper from the server and unity objects of SdkTest.
 */
package com.melravo.sdk.unity

import android.app.Activity
import ads.core.ServiceLocator
import ads.core.SessionStore
import app.util.SdkLogger
import app.util.ServerUrl
import com.melravo.sdk.bidding.BidderCustomPropertiesProvider
import com.melravo.sdk.mediation.AdNetworkType
import com.melravo.sdk.mediation.AdType
import com.melravo.sdk.mediation.AdsListener
import com.melravo.sdk.mediation.AdUnitInfo
import com.melravo.sdk.mediation.Pam
import com.melravo.sdk.mediation.UsPrivacyHelper
import com.melravo.unity.awaitOnMainLooper
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.nio.file.Paths
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import standin.SdkServer

@RunWith(RobolectricTestRunner::class)
class PamUnityPluginTest : SdkTest() {

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun init(appId: String = "game-1", userId: String? = "user-1") {
        // Only appId and userId vary; userId is nullable for the no-user-id test.
        PamUnityPlugin.init(activity, appId, userId, 1, "", unity)
    }

    /**
     * Returns every server event of the type once at least one exists; takeIf keeps an empty list
     * from ending the wait.
     */
    private fun events(type: String) = awaitOnMainLooper("a $type event on the server") {
        server.events.filter { it.get("eventType").asString == type }.takeIf { it.isNotEmpty() }
    }

    @Test
    fun initLoadsTheInstructionsAndReportsInitialized() {
        init()
        assertEquals("onInitialized", unity.next())
        val auction = awaitOnMainLooper("an auction request") { server.auctions.firstOrNull() }
        // The first auction request carries bidder data for exactly "ADMOB" and "FACEBOOK".
        assertEquals(setOf("ADMOB", "FACEBOOK"), auction.getAsJsonObject("bidderSpecificData").keySet())
    }

    @Test
    fun instructionsMissingAtFirstAreFetchedAgainUntilTheyCome() {
        // An empty temp folder served by a second server holds no game-1 instructions, so the
        // first fetch fails.
        val folder = Files.createTempDirectory("mi")
        SdkServer(folder).use { late ->
            System.setProperty(ServerUrl.PROPERTY, late.baseUrl())
            init()
            Thread.sleep(1000)
            // After a second Unity has heard nothing, neither onInitialized nor a failure.
            assertTrue(unity.calls.isEmpty())
            // Once the file exists a retry succeeds; the 20 s wait leaves room beyond the retry
            // delay.
            Files.copy(Paths.get("src/test/resources/mi/game-1.json"), folder.resolve("game-1.json"))
            // The fetcher waits 10 s after a failed call before it asks the server again.
            assertEquals("onInitialized", unity.next("onInitialized", 20))
        }
    }

    @Test
    fun cachedInstructionsServeWhenTheServerIsDown() {
        init()
        unity.next("onInitialized")
        val first = Pam.getInstance()
        first.dispose("level end")
        // The server is closed only after the first instance is disposed.
        awaitOnMainLooper("the SDK disposed") { flag(first, "disposedInstance").takeIf { it } }
        server.close()

        // With no server, onInitialized and region "CA" can only come from what the first run
        // kept.
        init()
        assertEquals("onInitialized", unity.next("onInitialized"))
        assertEquals("CA", ServiceLocator.getService(SessionStore::class.java).region)
    }

    @Test
    fun initWithoutAUserIdStillInitializes() {
        init(userId = null)
        assertEquals("onInitialized", unity.next())
    }

    @Test
    fun initFailsForAnEmptyAppIdASecondInitAndADisposedInstance() {
        init(appId = "")
        val emptyAppId = unity.next()
        assertTrue(emptyAppId, emptyAppId.startsWith("onInitializationFailed Pam SDK cannot be initialized with empty/null appId"))

        // The failed empty-appId init doesn't stop a later init; a second init after success
        // fails.
        init()
        assertEquals("onInitialized", unity.next())
        init()
        assertTrue(unity.next().startsWith("onInitializationFailed Attempt to initialize Pam SDK but it has been already initialized"))

        val disposed = Pam.getInstance()
        PamUnityPlugin.dispose("level end")
        awaitOnMainLooper("the SDK disposed") { flag(disposed, "disposedInstance").takeIf { it } }
        val failures = mutableListOf<String>()
        // A dynamic proxy records onInitializationFailed messages and returns null from every
        // method.
        val listener = Proxy.newProxyInstance(AdsListener::class.java.classLoader, arrayOf(AdsListener::class.java)) { _, method, args ->
            if (method.name == "onInitializationFailed") failures.add(args[0] as String)
            null
        } as AdsListener
        // Init is called on the disposed instance itself, not through the plugin, and must fail
        // exactly once.
        disposed.init(activity, "game-1", "user-1", Pam.PrivacyConsent.NON_RESTRICTED, listener)
        assertTrue(failures.toString(), failures.single().startsWith("This instance of Octopus SDK was disposed"))
    }

    @Test
    fun eventsAreBatchedToTheEventsServerWithTheCustomValuesAndDisposeEndsTheSdk() {
        init()
        unity.next("onInitialized")
        PamUnityPlugin.setCustomAnalyticsValues("campaign", "spring", "b")
        PamUnityPlugin.dispose("level end")

        // single() also checks that exactly one INIT and one DISPOSE event were sent.
        val init = events("INIT").single()
        assertEquals("game-1", init.get("appId").asString)
        assertEquals("user-1", init.get("gameUserId").asString)
        val dispose = events("DISPOSE").single()
        assertEquals("user-1", dispose.get("gameUserId").asString)
        assertEquals("level end", dispose.get("reason").asString)
        // The custom values arrive on DISPOSE in the order they were set.
        assertEquals("[\"campaign\",\"spring\",\"b\"]", dispose.get("customAnalyticsValues").toString())
    }

    @Test
    fun settingsReachTheServicesThatUseThem() {
        init()
        unity.next("onInitialized")
        // Consent 0 is RESTRICTED and 1 NON_RESTRICTED; after 1 the US privacy string is "1YNN".
        PamUnityPlugin.setPrivacyConsent(0)
        assertEquals(Pam.PrivacyConsent.RESTRICTED, Pam.getInstance().privacyConsent)
        PamUnityPlugin.setPrivacyConsent(1)
        assertEquals(Pam.PrivacyConsent.NON_RESTRICTED, Pam.getInstance().privacyConsent)
        assertEquals("1YNN", UsPrivacyHelper.getUsPrivacyString())
        // Consent 7 leaves privacyConsent RESTRICTED, as asserted below.
        PamUnityPlugin.setPrivacyConsent(7)
        PamUnityPlugin.setUserUnderAgeOfConsent(true)
        PamUnityPlugin.setCustomProperty("level", "7")
        PamUnityPlugin.setCustomProperty("_world", "2")
        PamUnityPlugin.setDebugLogEnabled(true)
        PamUnityPlugin.setServerCallbackData("reward-token")
        PamUnityPlugin.setUserId("user-2")

        assertEquals(Pam.PrivacyConsent.RESTRICTED, Pam.getInstance().privacyConsent)
        assertTrue(ServiceLocator.getService(SessionStore::class.java).isUserUnderAge)
        val unit = AdUnitInfo(AdNetworkType.ADMOB, "ca-app-pub-1", "unit", AdType.INTERSTITIAL).apply { customProperties = listOf("_level", "_world") }
        // Example: "level" was set without the underscore and "_world" with it, yet the unit's
        // "_level" and "_world" map to "7" and "2", so both spellings of a set key match.
        assertEquals(mapOf("_level" to "7", "_world" to "2"), ServiceLocator.getService(BidderCustomPropertiesProvider::class.java).mapCustomProperties(unit))
        assertTrue(SdkLogger.isDebugEnabled())
        assertEquals("reward-token", Pam.getInstance().serverCallbackData)
        assertEquals("user-2", Pam.getInstance().externalUserId)
        assertEquals(3000004, PamUnityPlugin.getPamSdkVersion())
    }

    @Test
    fun theApplicationIsTheSdksAndShowsItsToast() {
        assertTrue(RuntimeEnvironment.getApplication() is PamSupportUnityApplication)
        // Exactly one toast has been shown by the time a test runs.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun theClientLoggerGetsTheSdksLogLines() {
        val lines = mutableListOf<String>()
        // The level arrives as an int; "5" is Android's WARN priority.
        PamUnityPlugin.registerClientLogger { level, tag, message, _ -> lines.add("$level $tag $message") }
        // setUserId before init is logged as a warning, which gives the client logger a line it
        // must receive.
        PamUnityPlugin.setUserId("too-early")
        assertTrue(lines.toString(), lines.any { it.startsWith("5 OctopusSDK") && it.contains("setUserId(too-early) was called but Octopus SDK was not properly initialized") })
    }

    @Test
    fun testIntegrationChecksTheLoadedInstructions() {
        init()
        unity.next("onInitialized")
        PamUnityPlugin.testIntegration(activity)
        awaitOnMainLooper("the integration check") {
            // The wait ends on the PAM-TEST log line that opens the check.
            ShadowLog.getLogsForTag("PAM-TEST").firstOrNull { it.msg.contains("Checking ad-networks integration.") }
        }
    }
}
