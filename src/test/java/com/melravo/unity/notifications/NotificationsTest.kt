/*
 * Drives the notifications wrapper end to end under Robolectric. Each test resets the wrapper's
 * statics, then starts the game's activity, the messaging service or an Amazon broadcast as
 * Android would. It then checks what reached Unity through the recording listener, what the local
 * server received, and what the shadow notification manager holds. Unity's callbacks are read in
 * arrival order with next(), and posted notifications with notifications(count). Both turn the
 * main looper until their result appears or five seconds pass.
 */
package com.melravo.unity.notifications

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import com.amazon.device.messaging.ADM
import com.android.volley.NetworkDispatcher
import com.google.firebase.messaging.FirebaseMessagingService
import com.melravo.unity.awaitOnMainLooper
import com.melravo.unity.notifications.presentation.MelravoNotificationsPresentationManager
import com.melravo.unity.plugincomposition.CompositeActivity
import com.melravo.unity.plugincomposition.CompositeFirebaseMessagingService
import com.unity3d.player.UnityPlayer
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for every test, so each test gets its own server on a free port
     * and its own listener; tearDown stops that server.
     */
    private val server = LocalWebServer()
    private val unity = RecordingNotificationsListener()
    private val notificationManager = context.getSystemService(NotificationManager::class.java)

    @Before
    fun setUp() {
        // The wrapper and the presentation manager are singletons: each test starts them as a new process would.
        listOf("initialized" to false, "cachedNotificationOpen" to null, "cachedNotificationDelivered" to null, "deviceToken" to null)
            .forEach { (name, value) -> MelravoNotificationsUnityWrapper::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value) }
        // The presentation manager is a singleton too, so its app state is set back to false here;
        // the test on pushes while the game is in front starts from this state.
        MelravoNotificationsPresentationManager.handleAppStateChanged(false)
        // Granted up front so that the tests waiting for a posted notification do not depend on
        // the notification permission.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Set after the reset above, so every callback of this test lands in this test's recorder.
        MelravoNotificationsUnityWrapper.setListener(unity)
    }

    /**
     * Only the server is closed; the wrapper's static state is left for the next setUp to reset.
     */
    @After
    fun tearDown() = server.close()

    /** Android starts the game's activity; Unity then takes its part. */
    private fun startGame(intent: Intent? = null): CompositeActivity =
        Robolectric.buildActivity(CompositeActivity::class.java, intent).create().start().get()

    /**
     * Each entry goes in as a string extra, the form the push data takes in every test here.
     */
    private fun bundle(data: Map<String, String>) = Bundle().apply { data.forEach { (key, value) -> putString(key, value) } }

    /** Firebase starts the app's messaging service with a push. */
    private fun firebasePush(vararg data: Pair<String, String>) {
        // The push data rides as extras under the messaging-event action; startCommand(0, 1)
        // starts the service with flags 0 and start id 1, as the system would for one delivery.
        val intent = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtras(bundle(data.toMap()))
        Robolectric.buildService(CompositeFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Returns every notification once at least count are posted, so a caller asking for one may
     * get more; callers use single() to assert exactly one.
     */
    private fun notifications(count: Int): List<Notification> =
        awaitOnMainLooper("$count notifications") { shadowOf(notificationManager).allNotifications.takeIf { it.size >= count } }

    /**
     * A callback line is the name, a space, and JSON whose rawData is itself a JSON string, so it
     * is parsed twice: 'onMessageReceived {"rawData":"{\"t\":\"Sale\"}"}' gives {"t":"Sale"}.
     */
    private fun payload(call: String, name: String): JSONObject {
        assertTrue(call, call.startsWith("$name "))
        return JSONObject(JSONObject(call.substringAfter(' ')).getString("rawData"))
    }

    @Test
    fun registerForRemoteNotificationsGivesUnityTheFirebaseToken() {
        UnityPlayer.currentActivity = startGame()
        MelravoNotificationsUnityWrapper.registerForRemoteNotifications()
        val call = unity.next()
        // The regex takes exactly 36 hex digits or dashes, then the bar with nothing after it, so
        // any error text after the bar fails the test.
        assertTrue(call, call.matches(Regex("onTokenReceived [0-9a-f-]{36}\\|")))
    }

    @Test
    fun registerWithTheAmazonProviderGivesUnityTheAdmRegistrationId() {
        // The provider is chosen from this application meta-data, so it is written into the
        // package info before the game starts.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData.putString(
            "com.melravo.unity.notifications.NOTIFICATION_PUSH_PROVIDER",
            "com.melravo.unity.notifications.tokenProviders.AmazonPushTokenProvider")
        UnityPlayer.currentActivity = startGame()
        MelravoNotificationsUnityWrapper.registerForRemoteNotifications()
        val call = unity.next()
        assertTrue(call, call.startsWith("onTokenReceived adm-") && call.endsWith("|"))
        // The part between the name and the bar must equal the registration id that ADM gives for
        // this context.
        assertEquals(call.substringAfter(' ').substringBefore('|'), ADM(context).registrationId)
    }

    @Test
    fun aNewFirebaseTokenReachesUnityThroughTheMessagingService() {
        // No activity is started here: a new token reaches Unity through the service alone, with
        // an empty error after the bar.
        val intent = Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "fresh-token")
        Robolectric.buildService(CompositeFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
        assertEquals("onTokenReceived fresh-token|", unity.next())
    }

    @Test
    fun aPushIsTrackedSentToUnityAndShown() {
        UnityPlayer.currentActivity = startGame()
        MelravoNotificationsUnityWrapper.setAnalyticsUrl(server.url("/analytics"))
        // Called before the push because callbacks that come before processLaunchOptions are held
        // back rather than sent, as the replay test below shows.
        MelravoNotificationsUnityWrapper.processLaunchOptions()
        firebasePush("push_source" to "melravo", "t" to "Daily bonus", "a" to "Your coins are waiting", "ppt" to "42")

        val received = unity.next()
        assertEquals("Daily bonus", payload(received, "onMessageReceived").getString("t"))
        // rawDataType is read from the outer JSON, not from rawData, and carries the ppt value of
        // the push.
        assertEquals("42", JSONObject(received.substringAfter(' ')).getString("rawDataType"))

        // poll waits up to five seconds and gives null if nothing was posted, which fails here;
        // the body is an array of events, of which the first is checked.
        val event = JSONArray(server.posted.poll(5, TimeUnit.SECONDS)).getJSONObject(0)
        assertEquals("push_delivered", event.getString("event_name"))
        assertEquals("Android", event.getString("platform"))
        assertEquals("42", event.getString("raw_data_type"))
        assertTrue(event.getString("device_model").isNotEmpty())

        // single() asserts the push was shown once: on the default channel, with t as its title
        // and a as its big text.
        val notification = notifications(1).single()
        assertEquals("default", notification.channelId)
        assertEquals("Daily bonus", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Your coins are waiting", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertEquals(R.drawable.ic_stat_notification, notification.smallIcon.resId)
    }

    @Test
    fun aRichPushLoadsItsImagesAndShowsTheCustomViews() {
        // The image URLs point at drawables that the local server serves: two go inside the extra
        // JSON, the third as ab_li at top level.
        val extra = JSONObject().put("appboy_image_url", server.url("/images/notification_expanded_background.png"))
            .put("ab_sbg", server.url("/images/notification_collapsed_background.png"))
        firebasePush("push_source" to "melravo", "t" to "Sale", "a" to "Half price", "ab_li" to server.url("/images/ic_notification_icon.png"),
            "extra" to extra.toString())

        // contentView and bigContentView are deprecated fields of Notification, read here to check
        // the custom layouts.
        @Suppress("DEPRECATION")
        val notification = notifications(1).single()
        assertEquals(R.layout.push_collapsed, notification.contentView.layoutId)
        assertEquals(R.layout.push_expanded, notification.bigContentView.layoutId)
        // The set holds names only, so it shows that all three images were fetched, in any order.
        assertEquals(setOf("ic_notification_icon.png", "notification_collapsed_background.png", "notification_expanded_background.png"),
            server.imagesServed)
    }

    @Test
    fun aPushWithoutPushSourceOrWhileTheGameIsInFrontReachesUnityButIsNotShown() {
        // Called first so that each received push is sent to Unity at once instead of being
        // cached.
        MelravoNotificationsUnityWrapper.processLaunchOptions()
        firebasePush("t" to "Third party", "a" to "Not ours")
        assertEquals("Third party", payload(unity.next(), "onMessageReceived").getString("t"))
        // setup() takes the activity through resume, which puts the game in front for the next
        // push.
        val game = Robolectric.buildActivity(CompositeActivity::class.java).setup()
        firebasePush("push_source" to "melravo", "t" to "In front")
        assertEquals("In front", payload(unity.next(), "onMessageReceived").getString("t"))
        Thread.sleep(500) // the presentation manager decides on its own thread
        // Pausing takes the game out of the front, so only the third push qualifies to be shown.
        game.pause()
        firebasePush("push_source" to "melravo", "t" to "Ours")
        notifications(1)
        // Every posted notification is listed after one arrives, so a shown first or second push
        // would fail the test here.
        assertEquals(listOf("Ours"), shadowOf(notificationManager).allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) })
    }

    @Test
    fun processLaunchOptionsReplaysTheDeliveredAndOpenedPushesCachedBeforeIt() {
        // The push comes before the game starts and before processLaunchOptions, so its callback
        // must be cached.
        firebasePush("push_source" to "melravo", "t" to "Delivered")
        // The opened payload is a HashMap extra under the package name followed by .DataPayload,
        // the key the activity reads an opened push from.
        val opened = Intent().putExtra("${context.packageName}.DataPayload", hashMapOf("push_source" to "melravo", "t" to "Opened"))
        startGame(opened)
        // The delivered push is still shown at once; only the Unity callbacks wait.
        notifications(1)
        // Nothing reached Unity yet: both the delivered and the opened push are held.
        assertNull(unity.calls.poll())

        // Replays both in order: the delivered push first, then the opened one.
        MelravoNotificationsUnityWrapper.processLaunchOptions()
        assertEquals("Delivered", payload(unity.next(), "onMessageReceived").getString("t"))
        assertEquals("Opened", payload(unity.next(), "onMessageOpened").getString("t"))
    }

    @Test
    fun tappingAnOlderNotificationOpensTheGameWithItsOwnPayload() {
        MelravoNotificationsUnityWrapper.processLaunchOptions()
        firebasePush("push_source" to "melravo", "t" to "First")
        notifications(1)
        // Counts live Volley dispatcher threads; a new request queue for the second push would
        // raise the count checked below.
        val volleyThreads = { Thread.getAllStackTraces().keys.count { it is NetworkDispatcher } }
        val threadsAfterFirst = volleyThreads()
        Thread.sleep(5)
        firebasePush("push_source" to "melravo", "t" to "Second")
        // Waits for both notifications, then picks the first push's notification by its title.
        val first = notifications(2).single { it.extras.getString(Notification.EXTRA_TITLE) == "First" }
        // Each push is tracked and shown through the one request queue.
        assertEquals(threadsAfterFirst, volleyThreads())
        // Drops the received callbacks, so the next one read is the open.
        unity.calls.clear()

        // savedIntent is the intent inside the notification's PendingIntent; starting with it
        // plays a tap. Unity must get the first push's payload, not the latest.
        startGame(shadowOf(first.contentIntent).savedIntent)
        assertEquals("First", payload(unity.next(), "onMessageOpened").getString("t"))
    }

    @Test
    fun anOpenedBrazeNotificationReachesUnityFromItsExtraBundle() {
        // Here the DataPayload sits in a bundle under the key extra, not directly on the intent.
        val extra = Bundle().apply { putSerializable("${context.packageName}.DataPayload", hashMapOf("t" to "Braze opened")) }
        startGame(Intent().putExtra("extra", extra))
        // The game starts first; the opened push reaches Unity only once processLaunchOptions
        // runs.
        MelravoNotificationsUnityWrapper.processLaunchOptions()
        assertEquals("Braze opened", payload(unity.next(), "onMessageOpened").getString("t"))
    }

    @Test
    fun notificationsStatusListsTheChannelThatTheGameCreated() {
        UnityPlayer.currentActivity = startGame()
        // The status is JSON: an enabled flag and a map of channel ids to booleans, with default
        // present once the game has started.
        val status = JSONObject(MelravoNotificationsUnityWrapper.getNotificationsStatus())
        assertTrue(status.getBoolean("notificationsEnabled"))
        assertTrue(status.getJSONObject("notificationsChannels").getBoolean("default"))
    }

    @Test
    fun anAmazonPushReachesUnityAndIsShown() {
        MelravoNotificationsUnityWrapper.processLaunchOptions()
        // setPackage and addCategory with the package name address the broadcast to this app's own
        // ADM receiver.
        val intent = Intent(ADM.ACTION_RECEIVE).setPackage(context.packageName).addCategory(context.packageName)
            .putExtras(bundle(mapOf("push_source" to "melravo", "t" to "From Amazon")))
        context.sendBroadcast(intent)
        assertEquals("From Amazon", payload(unity.next(), "onMessageReceived").getString("t"))
        // The same broadcast both reaches Unity and is shown, once.
        assertEquals("From Amazon", notifications(1).single().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun aBrazePushIsShownThroughTheBrazeNotificationFactory() {
        // _ab marks a Braze push; without push_source or processLaunchOptions it is still shown,
        // with the app's small icon.
        firebasePush("_ab" to "true", "t" to "From Braze", "a" to "Braze body", "cid" to "campaign")
        val notification = notifications(1).single()
        assertEquals("From Braze", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(R.drawable.ic_stat_notification, notification.smallIcon.resId)
    }

    @Test
    fun aBrazePushFromAmazonIsShownThroughTheBrazeNotificationFactory() {
        val intent = Intent(ADM.ACTION_RECEIVE).setPackage(context.packageName).addCategory(context.packageName)
            .putExtras(bundle(mapOf("_ab" to "true", "t" to "Braze on Amazon", "a" to "Braze body", "cid" to "campaign")))
        // The same Braze payload through an ADM broadcast must yield the same notification as
        // through Firebase.
        context.sendBroadcast(intent)
        val notification = notifications(1).single()
        assertEquals("Braze on Amazon", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(R.drawable.ic_stat_notification, notification.smallIcon.resId)
    }
}
