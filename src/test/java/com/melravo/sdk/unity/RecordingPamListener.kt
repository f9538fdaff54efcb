package com.melravo.sdk.unity

import com.melravo.unity.awaitOnMainLooper
import java.util.concurrent.LinkedBlockingQueue

/** Unity's side of PamUnityPluginListener: each callback is kept, in order, as one line of its name and arguments. */
class RecordingPamListener : PamUnityPluginListener {

    val calls = LinkedBlockingQueue<String>()

    fun next() = awaitOnMainLooper("a callback to Unity") { calls.poll() }

    /** The next callback with this name, the others before it dropped. */
    fun next(name: String, seconds: Int = 5) = awaitOnMainLooper("$name to Unity", seconds) { calls.poll()?.takeIf { it.startsWith(name) } }

    /** The callbacks up to the first that starts with [last], availability changes left out. */
    fun callsUntil(last: String): List<String> {
        val received = mutableListOf<String>()
        do received.add(next()) while (!received.last().startsWith(last))
        return received.filter { !it.startsWith("onStatusChange") }
    }

    private fun record(vararg call: String?) = calls.add(call.joinToString(" "))

    override fun onClicked(slotId: String?, adType: String?, networkName: String?, placement: String?) { record("onClicked", slotId, adType, networkName) }
    override fun onClosed(slotId: String?, adType: String?, networkName: String?, placement: String?) { record("onClosed", slotId, adType, networkName) }
    override fun onFailedToShow(slotId: String?, adType: String?, networkName: String?, placement: String?, error: String?) { record("onFailedToShow", slotId, adType, networkName, error) }
    override fun onImpression(slotId: String?, adType: String?, networkName: String?, placement: String?) { record("onImpression", slotId, adType, networkName) }
    override fun onInitializationFailed(error: String?) { record("onInitializationFailed", error) }
    override fun onInitialized() { record("onInitialized") }
    override fun onOpened(slotId: String?, adType: String?, networkName: String?, placement: String?) { record("onOpened", slotId, adType, networkName) }
    override fun onRewardedVideoCompleted(slotId: String?, networkName: String?, placement: String?) { record("onRewardedVideoCompleted", slotId, networkName) }
    override fun onStatusChange(slotId: String?, adType: String?, state: String?, placement: String?) { record("onStatusChange", slotId, adType, state) }
}
