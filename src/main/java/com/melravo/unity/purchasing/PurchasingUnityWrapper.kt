/*
 * Bridges a Unity game to a billing service: Unity calls the public methods, which forward to an
 * IBillingService built from this object's callback methods, and each result returns through those
 * callbacks to the PurchasingUnityListener. Product and purchase lists are converted to DTOs and
 * serialized to JSON with Gson before reaching Unity; errors pass on as a code and message.
 * Construction reads UnityPlayer.currentActivity, so an activity must already exist. setListener
 * must be called before any operation that can call back, because every callback dereferences the
 * lateinit unityListener. A LifecycleListener calls onAppResumed so that purchase updates are
 * reloaded when the app resumes.
 */
package com.melravo.unity.purchasing

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import com.melravo.unity.purchasing.dto.ProductListDto
import com.melravo.unity.purchasing.dto.PurchasesListDto
import com.melravo.unity.purchasing.extensions.toProductsListDto
import com.melravo.unity.purchasing.extensions.toPurchasesListDto
import com.melravo.unity.purchasing.listeners.LifecycleListener
import com.unity3d.player.UnityPlayer

class PurchasingUnityWrapper {

    /**
     * One Gson instance is shared by all the list callbacks to turn DTOs into the JSON strings
     * Unity receives.
     */
    private val gson = Gson()
    /**
     * Assigned in init through createBillingService, so it is set before any public method runs.
     */
    private lateinit var billingService: IBillingService

    private lateinit var lifecycleListener: LifecycleListener
    /**
     * Set only by setListener; a callback arriving before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var unityListener: PurchasingUnityListener

    init {
        createBillingService()
    }

    private fun createBillingService() {
        val app: Application = UnityPlayer.currentActivity.application

        // Receives the application and a reference to onAppResumed.
        lifecycleListener = LifecycleListener(app, this::onAppResumed)
        // Callbacks are passed by position, so their order must match the BillingService
        // constructor. purchasesUpdatedSuccess and loadPurchasesSuccess share a type, as do all
        // the error callbacks, so swapping two of them would still compile but send results to the
        // wrong Unity method.
        billingService = BillingService(
            this::onInitializedSuccess,
            this::onInitializedError,
            this::purchasesUpdatedSuccess,
            this::purchasesUpdatedError,
            this::loadPurchasesSuccess,
            this::loadPurchasesError,
            this::loadProductsInfoSuccess,
            this::loadProductsInfoError,
            this::acknowledgePurchaseSuccess,
            this::acknowledgePurchaseError,
            this::consumePurchaseSuccess,
            this::consumePurchaseError
        )
    }

    fun setListener(unityListener: PurchasingUnityListener) {
        Log.d(TAG, "Set listener")
        this.unityListener = unityListener
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun initialize() {
        Log.d(TAG, "Init")
        val activity: Context = UnityPlayer.currentActivity
        // Hands the billing service the application context rather than the activity itself.
        val context = activity.applicationContext
        billingService.initialize(context)
    }

    internal fun onAppResumed() {
        // Reloads purchase updates only when canMakePurchase reports true, so nothing is requested
        // while billing is not ready.
        if (canMakePurchase()) {
            billingService.loadPurchasesUpdates()
        }
    }

    internal fun onInitializedSuccess() {
        Log.d(TAG, "Initialize success")
        unityListener.onInitSuccess()
    }

    internal fun onInitializedError(errorCode: Int, message: String) {
        Log.d(TAG, "Initialize error, code:$errorCode message:$message")
        unityListener.onInitError(errorCode, message)
    }

    internal fun purchasesUpdatedSuccess(purchases: List<Purchase>) {
        // An empty update is only logged and never reaches Unity, so Unity hears only of non-empty
        // purchase updates.
        if (purchases.isEmpty()) {
            Log.d(TAG, "Receive purchases updated with empty purchases list")
            return
        }
        Log.d(TAG, "Purchases updated success")
        val purchasesDto: PurchasesListDto = purchases.toPurchasesListDto()
        val purchasesDtoString = gson.toJson(purchasesDto)
        unityListener.onPurchasesUpdatedSuccess(purchasesDtoString)
    }

    internal fun purchasesUpdatedError(errorCode: Int, message: String) {
        Log.d(TAG, "Purchases updated error, code:$errorCode message:$message")
        unityListener.onPurchasesUpdatedError(errorCode, message)
    }

    fun canMakePurchase(): Boolean {
        return billingService.canMakePurchase()
    }

    fun loadProductsInfo(productIds: Array<String>) {
        // Unity passes an array, and the service takes a List, so it is copied with toList.
        billingService.loadProductsInfo(productIds.toList())
    }

    internal fun loadProductsInfoSuccess(products: List<ProductDetails>) {
        Log.d(TAG, "Load products info success")
        val productListDto: ProductListDto = products.toProductsListDto()
        val productListJson = gson.toJson(productListDto)
        unityListener.onLoadProductsInfoSuccess(productListJson)
    }

    internal fun loadProductsInfoError(errorCode: Int, message: String) {
        Log.d(TAG, "Load products info error, code:$errorCode message:$message")
        unityListener.onLoadProductsInfoError(errorCode, message)
    }

    fun purchaseProduct(productId: String) {
        Log.d(TAG, "Purchase $productId")
        // The activity is read when the call is made, so the purchase flow uses whichever activity
        // is current at that moment.
        val activity: Activity = UnityPlayer.currentActivity
        billingService.purchaseProduct(productId, activity)
    }

    fun updateSubscription(
        productId: String,
        newProductId: String,
        prorationMode: Int
    ) {
        // prorationMode is forwarded as a raw int with no checking, so its meaning is set by the
        // billing service.
        Log.d(TAG, "Update subscription $productId with $newProductId replace mode: $prorationMode")
        val activity: Activity = UnityPlayer.currentActivity
        billingService.updateSubscription(productId, newProductId, prorationMode, activity)
    }

    fun loadPurchases() {
        Log.d(TAG, "Load purchases")
        billingService.loadPurchases()
    }

    /**
     * Unlike purchasesUpdatedSuccess, an empty list is still forwarded here, as the JSON of an
     * empty DTO.
     */
    internal fun loadPurchasesSuccess(purchases: List<Purchase>) {
        Log.d(TAG, "Load purchases success")
        val purchaseListDto: PurchasesListDto = purchases.toPurchasesListDto()
        val purchaseListJson = gson.toJson(purchaseListDto)
        unityListener.onLoadPurchasesSuccess(purchaseListJson)
    }

    internal fun loadPurchasesError(errorCode: Int, message: String) {
        Log.d(TAG, "Load purchases error, code:$errorCode message:$message")
        unityListener.onLoadPurchasesError(errorCode, message)
    }

    fun acknowledgePurchase(purchaseToken: String) {
        billingService.acknowledgePurchase(purchaseToken)
    }

    internal fun acknowledgePurchaseSuccess() {
        Log.d(TAG, "Acknowledge purchase success")
        unityListener.onAcknowledgePurchaseSuccess()
    }

    internal fun acknowledgePurchaseError(errorCode: Int, message: String) {
        Log.d(TAG, "Acknowledge purchase error, code:$errorCode message:$message")
        unityListener.onAcknowledgePurchaseError(errorCode, message)
    }

    fun consumePurchase(purchaseToken: String) {
        billingService.consumePurchase(purchaseToken)
    }

    internal fun consumePurchaseSuccess() {
        Log.d(TAG, "Consume purchase success")
        unityListener.onConsumePurchaseSuccess()
    }

    internal fun consumePurchaseError(errorCode: Int, message: String) {
        Log.d(TAG, "Consume purchase error, code:$errorCode message:$message")
        unityListener.onConsumePurchaseError(errorCode, message)
    }

    fun openSubscriptionsMenu() {
        Log.d(TAG, "Open subscriptions menu")
        val activity: Activity = UnityPlayer.currentActivity
        billingService.openSubscriptionsMenu(activity)
    }

    /**
     * featureCode is passed straight to the billing service, and its answer is returned unchanged.
     */
    fun isFeatureSupported(featureCode: Int): Boolean {
        return billingService.isFeatureSupported(featureCode)
    }

    /**
     * The tag is shared by every log line in this class.
     */
    private companion object {
        const val TAG = "GooglePlayPurchasing"
    }

}
