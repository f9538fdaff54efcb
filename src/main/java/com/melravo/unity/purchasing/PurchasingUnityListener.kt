/*
 * Receives purchasing results as success and error pairs for setup, product info, purchase
 * loading, purchase updates, acknowledge and consume. Load and update successes carry JSON
 * strings, and every error carries a numeric code and a message.
 */
package com.melravo.unity.purchasing

interface PurchasingUnityListener {

    fun onInitSuccess()
    fun onInitError(code: Int, message: String)

    fun onLoadProductsInfoSuccess(json: String)
    fun onLoadProductsInfoError(code: Int, message: String)

    fun onLoadPurchasesSuccess(json: String)
    fun onLoadPurchasesError(code: Int, message: String)

    fun onPurchasesUpdatedSuccess(json: String)
    fun onPurchasesUpdatedError(responseCode: Int, message: String)

    /**
     * Acknowledge and consume successes take no arguments, so the callback alone does not say
     * which token succeeded.
     */
    fun onAcknowledgePurchaseSuccess()
    fun onAcknowledgePurchaseError(responseCode: Int, message: String)

    fun onConsumePurchaseSuccess()
    fun onConsumePurchaseError(responseCode: Int, message: String)

}
