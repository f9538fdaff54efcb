import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.melravo.unity.notifications.LocalWebServer
import com.melravo.unity.notifications.MelravoNotificationsUnityWrapper
import com.melravo.unity.notifications.RecordingNotificationsListener
import com.melravo.unity.plugincomposition.CompositeActivity
import com.melravo.unity.plugincomposition.CompositeFirebaseMessagingService
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Unity's part in the push-notifications plug-in, run under Robolectric: Android starts the game's
 * activity, Unity calls MelravoNotificationsUnityWrapper.INSTANCE and prints what comes back. A push
 * then arrives through the Firebase stand-in, and the analytics server on this machine prints what
 * it received.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsExample {

    @Test
    fun run() {
        LocalWebServer().use { analytics ->
            Robolectric.buildActivity(CompositeActivity::class.java).create().start()

            val unity = RecordingNotificationsListener()
            val wrapper = MelravoNotificationsUnityWrapper
            wrapper.setListener(unity)
            wrapper.registerForRemoteNotifications()
            println(unity.next())
            wrapper.setAnalyticsUrl(analytics.url("/analytics"))
            wrapper.processLaunchOptions()
            println("getNotificationsStatus: ${wrapper.getNotificationsStatus()}")

            val push = Bundle().apply {
                putString("push_source", "melravo")
                putString("t", "Daily bonus")
                putString("a", "Your coins are waiting")
            }
            val delivery = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtras(push)
            Robolectric.buildService(CompositeFirebaseMessagingService::class.java, delivery).create().startCommand(0, 1)
            println(unity.next())
            println("analytics server received: ${analytics.posted.poll(5, TimeUnit.SECONDS)}")
        }
    }
}
