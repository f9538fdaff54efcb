package com.melravo.unity.purchasing

import android.os.Looper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf

/**
 * Unity's side of PurchasingUnityListener: each callback is kept, in order, as one line, an error
 * as "name code: message", JSON as "name json".
 */
class RecordingPurchasingListener : PurchasingUnityListener {

    private val calls = LinkedBlockingQueue<String>()

    /** The next callback; Robolectric's main thread is the caller's, so it runs the main looper meanwhile. */
    fun next(): String {
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            calls.poll(10, TimeUnit.MILLISECONDS)?.let { return it }
        }
        throw AssertionError("No callback reached Unity")
    }

    override fun onInitSuccess() { calls.add("onInitSuccess") }
    override fun onInitError(code: Int, message: String) { calls.add("onInitError $code: $message") }
    override fun onLoadProductsInfoSuccess(json: String) { calls.add("onLoadProductsInfoSuccess $json") }
    override fun onLoadProductsInfoError(code: Int, message: String) { calls.add("onLoadProductsInfoError $code: $message") }
    override fun onLoadPurchasesSuccess(json: String) { calls.add("onLoadPurchasesSuccess $json") }
    override fun onLoadPurchasesError(code: Int, message: String) { calls.add("onLoadPurchasesError $code: $message") }
    override fun onPurchasesUpdatedSuccess(json: String) { calls.add("onPurchasesUpdatedSuccess $json") }
    override fun onPurchasesUpdatedError(responseCode: Int, message: String) { calls.add("onPurchasesUpdatedError $responseCode: $message") }
    override fun onAcknowledgePurchaseSuccess() { calls.add("onAcknowledgePurchaseSuccess") }
    override fun onAcknowledgePurchaseError(responseCode: Int, message: String) { calls.add("onAcknowledgePurchaseError $responseCode: $message") }
    override fun onConsumePurchaseSuccess() { calls.add("onConsumePurchaseSuccess") }
    override fun onConsumePurchaseError(responseCode: Int, message: String) { calls.add("onConsumePurchaseError $responseCode: $message") }
}
