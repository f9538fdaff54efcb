/*
 * Turns each purchasing callback into one line on a queue, so a test reads Unity's answers in
 * arrival order with next(). Tests split a line at the first space: JSON callbacks parse the rest,
 * and error callbacks are checked by their prefix with the code before the colon.
 */
package com.melravo.unity.purchasing

import com.melravo.unity.awaitOnMainLooper
import java.util.concurrent.LinkedBlockingQueue

/**
 * Unity's side of PurchasingUnityListener: each callback is kept, in order, as one line, an error
 * as "name code: message", JSON as "name json".
 */
class RecordingPurchasingListener : PurchasingUnityListener {

    /**
     * Private, so tests read callbacks only through next(), one at a time.
     */
    private val calls = LinkedBlockingQueue<String>()

    /**
     * Turns the main looper until a line arrives; after five seconds it fails with an
     * AssertionError.
     */
    fun next() = awaitOnMainLooper("a callback to Unity") { calls.poll() }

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
