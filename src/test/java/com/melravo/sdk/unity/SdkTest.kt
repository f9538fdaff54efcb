package com.melravo.sdk.unity

import app.util.ServerUrl
import com.melravo.sdk.mediation.DefaultServiceRegistry
import com.melravo.sdk.mediation.Pam
import com.melravo.unity.awaitOnMainLooper
import java.nio.file.Paths
import org.junit.After
import org.junit.Before
import standin.AdServices
import standin.SdkServer

/**
 * Each test starts the SDK as a new process would, with the stand-in of its servers on this
 * machine, and ends it as the game would.
 */
abstract class SdkTest {

    protected val server = SdkServer(Paths.get("src/test/resources/mi"))
    protected val unity = RecordingPamListener()

    @Before
    fun startProcess() {
        // The SDK keeps its instance and its services in statics.
        listOf(Pam::class.java to "sdkInstance", DefaultServiceRegistry::class.java to "instance")
            .forEach { (type, name) -> type.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
        System.setProperty(ServerUrl.PROPERTY, server.baseUrl())
        listOf(AdServices.unfilled, AdServices.failingShows, AdServices.expiring).forEach { it.clear() }
        AdServices.userClicks = false
    }

    @After
    fun endProcess() {
        // No thread of this test's instance outlives it.
        val pam = Pam.getInstance()
        if (flag(pam, "isInitialized")) {
            pam.dispose("test end")
            awaitOnMainLooper("the SDK disposed") { Pam.getInstance().takeIf { it !== pam } }
        }
        System.clearProperty(ServerUrl.PROPERTY)
        server.close()
    }

    protected fun flag(pam: Pam, name: String) = Pam::class.java.getDeclaredField(name).apply { isAccessible = true }.getBoolean(pam)
}
