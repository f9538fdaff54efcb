/*
 * Wraps the Play Billing client behind a set of callback pairs: every request ends by calling
 * either its success callback or its error callback with a response code and message. `initialize`
 * builds the client once and connects. Every later request runs on a background coroutine scope:
 * it first calls `ensureConnected`, then queries the store or launches a billing flow. Product
 * details fetched by `loadProductsInfo` are cached for `purchaseProduct` and `updateSubscription`.
 * Purchases from updates and loads are sorted into a pending list and a completed list, which
 * `acknowledgePurchase` and `consumePurchase` read and move entries between. `initialize` must run
 * before anything else, because the client field is only assigned there.
 */
package com.melravo.unity.purchasing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchaseHistory
import com.android.billingclient.api.queryPurchasesAsync
import com.melravo.unity.purchasing.extensions.toFeatureType
import com.melravo.unity.purchasing.extensions.toReplacementMode

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Error callbacks receive either a billing response code or one of two local codes: -100 when a
 * purchase is not found in the caches, and -101 when product details were never loaded. Failures
 * of `purchaseProduct`, `updateSubscription` and `loadPurchasesUpdates` all go to
 * `onPurchasesUpdatedError`, not to a callback of their own.
 */
@Suppress("UNUSED")
class BillingService(
    private val onInitializedSuccess: () -> Unit,
    private val onInitializedError: (code: Int, message: String) -> Unit,
    private val onPurchasesUpdatedSuccess: (purchases: List<Purchase>) -> Unit,
    private val onPurchasesUpdatedError: (code: Int, message: String) -> Unit,
    private val onLoadPurchasesSuccess: (purchases: List<Purchase>) -> Unit,
    private val onLoadPurchasesError: (code: Int, message: String) -> Unit,
    private val onLoadProductsInfoSuccess: (productsInfo: List<ProductDetails>) -> Unit,
    private val onLoadProductsInfoError: (code: Int, message: String) -> Unit,
    private val onAcknowledgePurchaseSuccess: () -> Unit,
    private val onAcknowledgePurchaseError: (code: Int, message: String) -> Unit,
    private val onConsumePurchaseSuccess: () -> Unit,
    private val onConsumePurchaseError: (code: Int, message: String) -> Unit
) : IBillingService, BillingClientStateListener
{
    // Assigned only inside `initialize`; touching it earlier throws, which is why
    // `canMakePurchase` tests `isInitialized` first.
    internal lateinit var billingClient: BillingClient
    // Keeps the client from being rebuilt; repeated `initialize` calls only run another connect.
    private var isInitialized = false
    // Set from the first-launch check and cleared on the first successful setup, so the history
    // refresh happens at most once per instance.
    private var shouldRefreshBillingCache = false

    // Keyed by productId; later loads overwrite entries and nothing removes them, so a product
    // stays purchasable here once its details were loaded.
    private val productsInfoCache = mutableMapOf<String, ProductDetails>()
    // Holds PURCHASED but unacknowledged purchases, deduplicated by orderId; entries leave only
    // through `markPurchaseAsCompleted`, matched by purchaseToken.
    private val purchasesCache = mutableListOf<Purchase>()
    // Acknowledged or consumed purchases, deduplicated by orderId and never removed;
    // `updateSubscription` takes the old token from here and `consumePurchase` falls back to it.
    private val completedPurchasesCache = mutableListOf<Purchase>()
    // Callers suspended on one pending connection attempt; the first one starts it and
    // `onBillingSetupFinished` resumes them all with the same result.
    private val connectWaitingContinuations = mutableListOf<Continuation<BillingResult>>()

    // The `SupervisorJob` keeps one failing request from cancelling the others. The handler logs
    // an uncaught exception instead of letting it propagate, so that request's callbacks are
    // simply never called.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { coroutineContext, throwable ->
        run {
            Log.e(Constants.TAG, "[${this::class.java.simpleName}] requests failed", throwable)
        }
    })

    @Throws(PackageManager.NameNotFoundException::class)
    override fun initialize(context: Context) {
        if (!isInitialized)
        {
            // The result decides whether `onBillingSetupFinished` will run the one-time purchase
            // history refresh after the first successful connection.
            shouldRefreshBillingCache = PurchasingUtils.isFirstLaunch(context, Constants.PREFERENCES_NAME, Constants.FIRST_LAUNCH_KEY)

            isInitialized = true

            // Purchases from any billing flow arrive through this listener; a null list with an OK
            // code is passed on as empty, and any other code goes to the error path.
            billingClient = BillingClient.newBuilder(context)
                .setListener { billingResult, purchases ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                        purchasesUpdatedSuccess(purchases ?: emptyList())
                    else
                        purchasesUpdatedError(billingResult.responseCode, billingResult.debugMessage)
                }
                .enablePendingPurchases()
                .build()
        }

        // Runs on every call, even when the client already exists, so each `initialize` reports
        // exactly one success or error.
        scope.launch {
            val billingResult = connect()

            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                onInitializedSuccess()
            else
                onInitializedError(billingResult.responseCode, billingResult.debugMessage)
        }
    }

    // Caches everything first, then reports only unacknowledged purchases. For example, one
    // acknowledged and one new purchase yields a callback with just the new one. PENDING purchases
    // are reported too but are not cached, so acknowledging them returns -100.
    private fun purchasesUpdatedSuccess(purchases: List<Purchase>) {
        updatePurchasesCache(purchases)

        // Only purchases that are not acknowledged yet are reported
        val unprocessedPurchases = purchases
            .filter { purchase -> !purchase.isAcknowledged }

        // No callback at all fires when every purchase is already acknowledged.
        if (unprocessedPurchases.isEmpty()) {
            Log.d(Constants.TAG, "Purchases updated success, no unprocessed purchases")
            return
        }

        onPurchasesUpdatedSuccess(unprocessedPurchases)
    }

    private fun updatePurchasesCache(purchases: List<Purchase>) {
        for (purchase in purchases) {
            // Only completed payments are cached; PENDING and unspecified states are skipped.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED)
                continue

            if (!purchase.isAcknowledged)
                markPurchaseAsPending(purchase)
            else
                markPurchaseAsCompleted(purchase)
        }
    }

    // Uses orderId for the duplicate check, while removal in `markPurchaseAsCompleted` matches by
    // purchaseToken.
    private fun markPurchaseAsPending(purchase: Purchase) {
        if (purchasesCache.none { it.orderId == purchase.orderId })
            this.purchasesCache.add(purchase)
    }

    private fun markPurchaseAsCompleted(purchase: Purchase) {
        // Drops the pending entry, if one exists, before recording the purchase as completed; a
        // purchase not in the pending list is still added to the completed list.
        val pendingIndex = purchasesCache.indexOfFirst { it.purchaseToken == purchase.purchaseToken }
        if (pendingIndex != -1)
            purchasesCache.removeAt(pendingIndex)

        if (completedPurchasesCache.none { it.orderId == purchase.orderId })
            completedPurchasesCache.add(purchase)
    }

    private fun purchasesUpdatedError(code: Int, message: String) {
        onPurchasesUpdatedError(code, message)
    }

    // Suspends until setup finishes. If two requests call this before the result arrives, the list
    // size becomes 2, only the first call starts the connection, and both receive the same
    // `BillingResult`.
    private suspend fun connect() = suspendCoroutine<BillingResult> { continuation ->
        connectWaitingContinuations.add(continuation)

        if (connectWaitingContinuations.size == 1)
            billingClient.startConnection(this)
    }

    // Library callback for a connection attempt. Waiters are resumed for both success and failure;
    // when no request is waiting, the result is only logged.
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK)
            Log.d(Constants.TAG, "Connection error, code:${billingResult.responseCode} message:${billingResult.debugMessage}")
        else {
            Log.d(Constants.TAG, "Connection success")

            if (shouldRefreshBillingCache) {
                // The flag is cleared before the refresh is launched, so later reconnects do not
                // repeat it.
                shouldRefreshBillingCache = false
                refreshBillingCache()
            }
        }

        // Resuming before clearing lets each waiter's `ensureConnected` or `initialize` continue
        // with this result; clearing lets the next `connect` start a fresh attempt.
        connectWaitingContinuations.forEach { continuation ->
            continuation.resume(billingResult)
        }
        connectWaitingContinuations.clear()
    }

    // Nothing reconnects here; the next request finds `isReady` false and reconnects through
    // `ensureConnected`.
    override fun onBillingServiceDisconnected() {
        Log.d(Constants.TAG, "Connection lost (Disconnected)")
    }

    // Queries purchase history for one-time products and, when supported, subscriptions in
    // parallel. Both jobs are joined, so the completion log follows both queries.
    private fun refreshBillingCache() = scope.launch {
        Log.d(Constants.TAG, "Start refresh purchases cache")

        val refreshInAppJob = launch {
            billingClient.queryPurchaseHistory(
                QueryPurchaseHistoryParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )
        }

        // Null when subscriptions are unsupported, and the `?.join()` below then skips it.
        val refreshSubsJob =
            if (isBillingFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS))
                launch {
                    billingClient.queryPurchaseHistory(
                        QueryPurchaseHistoryParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    )
                }
            else
                null

        refreshInAppJob.join()
        refreshSubsJob?.join()

        Log.d(Constants.TAG, "Complete refresh purchases cache")
    }

    // The `&&` short-circuit stops the unassigned client from being read before `initialize`.
    override fun canMakePurchase(): Boolean {
        return isInitialized && billingClient.isReady
    }

    override fun loadPurchasesUpdates()
    {
        Log.d(Constants.TAG, "Load purchases updates")

        // Connection errors go to `onPurchasesUpdatedError`; loaded purchases go through
        // `purchasesUpdatedSuccess`, which caches them and reports only unacknowledged ones.
        loadAllPurchases(onPurchasesUpdatedError, ::completeLoadPurchaseUpdates)
    }

    // Returns false after reporting through the given callback, so callers only need
    // `return@launch`. An already ready client skips the connect.
    private suspend fun ensureConnected(onErrorCallback: (code: Int, message: String) -> Unit) : Boolean {
        // Can make requests only if onBillingSetupFinished was called with success code
        if (!billingClient.isReady) {
            val billingResult = connect()
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                onErrorCallback(billingResult.responseCode, billingResult.debugMessage)
                return false
            }
        }
        return true
    }

    // Loads current purchases of both product types concurrently and hands both results to
    // `callback` on the scope's coroutine. The subscription result is null when subscriptions are
    // unsupported; failed results are passed on unchanged for the callback to judge.
    private fun loadAllPurchases(onErrorCallback: (code: Int, message: String) -> Unit, callback: (loadInAppResult: PurchasesResult, loadSubsResult: PurchasesResult?) -> Unit) {
        scope.launch {
            if (!ensureConnected(onErrorCallback)) return@launch

            val loadInAppDeferred = async {
                billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                )
            }

            val loadSubsDeferred =
                if (isBillingFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS))
                    async {
                        billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build()
                        )
                    }
                else
                    null

            val loadInAppResult = loadInAppDeferred.await()
            val loadSubsResult = loadSubsDeferred?.await()

            callback(loadInAppResult, loadSubsResult)
        }
    }

    // A failed half is dropped without any error callback. For example, if INAPP fails and SUBS
    // returns two acknowledged purchases, the list is non-empty: both are cached as completed, and
    // only the no-unprocessed log runs.
    internal fun completeLoadPurchaseUpdates(loadInAppResult: PurchasesResult, loadSubsResult: PurchasesResult?)
    {
        val unprocessedPurchases = mutableListOf<Purchase>()

        if (loadInAppResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK)
            unprocessedPurchases.addAll(loadInAppResult.purchasesList)

        if (loadSubsResult != null && loadSubsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK)
            unprocessedPurchases.addAll(loadSubsResult.purchasesList)

        if (unprocessedPurchases.isNotEmpty())
            purchasesUpdatedSuccess(unprocessedPurchases)
        else
            Log.d(Constants.TAG, "Load purchases updates success, no unprocessed purchases")
    }

    // Every id is queried as both a one-time product and a subscription, so an id matching one
    // type simply comes back in that type's list.
    override fun loadProductsInfo(productIds: List<String>)
    {
        scope.launch {
            Log.d(Constants.TAG, "Load products info")

            if (!ensureConnected(onLoadProductsInfoError))
                return@launch

            val productsInfo = mutableListOf<ProductDetails>()

            val loadInAppProductsDeferred = async { loadProductsInfoByType(productIds, BillingClient.ProductType.INAPP) }

            val loadSubscriptionProductsDeferred =
                if (isBillingFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS))
                    async { loadProductsInfoByType(productIds, BillingClient.ProductType.SUBS) }
                else
                    null

            val loadInAppProductsResult = loadInAppProductsDeferred.await()
            val loadSubscriptionProductsResult = loadSubscriptionProductsDeferred?.await()

            // Both queries failed: the one-time product error is the one reported.
            if (loadInAppProductsResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK && loadSubscriptionProductsResult != null && loadSubscriptionProductsResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                onLoadProductsInfoError(loadInAppProductsResult.billingResult.responseCode, loadInAppProductsResult.billingResult.debugMessage)
                return@launch
            }

            // Subscriptions are unsupported and the only query failed.
            if (loadSubscriptionProductsResult == null && loadInAppProductsResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                onLoadProductsInfoError(loadInAppProductsResult.billingResult.responseCode, loadInAppProductsResult.billingResult.debugMessage)
                return@launch
            }

            // The subscription query failed while the one-time query succeeded. When the one-time
            // query fails and the subscription query succeeds, none of these branches apply and
            // only the lists present are returned.
            if (loadSubscriptionProductsResult != null && loadSubscriptionProductsResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                onLoadProductsInfoError(
                    loadSubscriptionProductsResult.billingResult.responseCode, loadSubscriptionProductsResult.billingResult.debugMessage
                )
                return@launch
            }

            if (loadInAppProductsResult.productDetailsList != null)
                productsInfo.addAll(loadInAppProductsResult.productDetailsList!!)

            if (loadSubscriptionProductsResult != null && loadSubscriptionProductsResult.productDetailsList != null)
                productsInfo.addAll(loadSubscriptionProductsResult.productDetailsList!!)

            loadProductsInfoSuccess(productsInfo)
        }
    }

    // Builds one query entry per id, all with the same product type, and suspends for the combined
    // result.
    internal suspend fun loadProductsInfoByType(productIds: List<String>, productType: String): ProductDetailsResult {
        val products = mutableListOf<QueryProductDetailsParams.Product>()

        for (productId in productIds) {
            val product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build()
            products.add(product)
        }

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(products)
            .build()

        return billingClient.queryProductDetails(queryProductDetailsParams)
    }

    private fun loadProductsInfoSuccess(productsInfo: List<ProductDetails>) {
        for (productInfo in productsInfo) {
            // A later load overwrites an existing entry with the same productId.
            productsInfoCache[productInfo.productId] = productInfo
        }

        onLoadProductsInfoSuccess(productsInfo)
    }

    // Requires an earlier `loadProductsInfo` that cached this id, otherwise it reports -101. The
    // outcome of the purchase itself arrives later through the client listener; only a failure to
    // launch the flow is reported here.
    override fun purchaseProduct(productId: String, activity: Activity)
    {
        scope.launch {
            if (!ensureConnected(onPurchasesUpdatedError))
                return@launch

            var productInfo = productsInfoCache[productId]

            if (productInfo == null) {
                onPurchasesUpdatedError(-101, "Not found product $productId info")
                return@launch
            }

            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                    .setProductDetails(productInfo)
                    .build()
            )
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            // The flow opens store UI on the given activity, so the call is switched from the IO
            // dispatcher to the main one.
            val purchaseFlowResult = withContext(Dispatchers.Main) {
                billingClient.launchBillingFlow(activity, billingFlowParams)
            }

            if (purchaseFlowResult.responseCode != BillingClient.BillingResponseCode.OK)
            {
                Log.d(Constants.TAG, "Purchase product $productId error, code:${purchaseFlowResult.responseCode} message:${purchaseFlowResult.debugMessage}")
                onPurchasesUpdatedError(purchaseFlowResult.responseCode, purchaseFlowResult.debugMessage)
            }
        }
    }

    // Replaces an owned subscription with another product. The old purchase must be in the
    // completed cache (-100 if not), and details for both products must be cached (-101 if not).
    // `prorationMode` is mapped through `toReplacementMode`.
    override fun updateSubscription(productId: String, newProductId: String, prorationMode: Int, activity: Activity)
    {
        scope.launch {
            if (!ensureConnected(onPurchasesUpdatedError))
                return@launch

            // Only acknowledged or consumed purchases qualify; a still-pending subscription
            // purchase is not found here.
            val currentPurchase = completedPurchasesCache.firstOrNull { it.products.contains(productId) }

            if (currentPurchase == null) {
                onPurchasesUpdatedError(-100, "Not found purchase $productId")
                return@launch
            }

            var newProductInfo = productsInfoCache[newProductId]

            if (newProductInfo == null) {
                onPurchasesUpdatedError(-101, "Not found product $newProductId info")
                return@launch
            }

            // The old purchase's token tells the flow which subscription is being replaced.
            val updateParam = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldPurchaseToken(currentPurchase.purchaseToken)
                .setSubscriptionReplacementMode(prorationMode.toReplacementMode())
                .build()

            // The current product's details must also be cached, or the request stops with -101
            // before any flow starts.
            var productInfo = productsInfoCache[productId]

            if (productInfo == null) {
                onPurchasesUpdatedError(-101, "Not found product $productId info")
                return@launch
            }

            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                    .setProductDetails(newProductInfo)
                    .build()
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSubscriptionUpdateParams(updateParam)
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            val subscriptionUpdateResult = withContext(Dispatchers.Main) { billingClient.launchBillingFlow(activity, billingFlowParams) }

            if (subscriptionUpdateResult.responseCode != BillingClient.BillingResponseCode.OK)
            {
                Log.d(Constants.TAG, "Purchase update subscription $productId with $newProductId error" +
                        ", code:${subscriptionUpdateResult.responseCode} message:${subscriptionUpdateResult.debugMessage}")

                onPurchasesUpdatedError(subscriptionUpdateResult.responseCode, subscriptionUpdateResult.debugMessage)
            }
        }
    }

    override fun loadPurchases()
    {
        // Same loading path as `loadPurchasesUpdates`, but with the load callbacks and every
        // purchase reported rather than only unprocessed ones.
        loadAllPurchases(onLoadPurchasesError, ::completeLoadAllPurchases)
    }

    // Caches whichever halves succeeded before deciding the outcome. The INAPP error takes
    // priority over the SUBS error, and success is reported only when every query made returned
    // OK. For example, if INAPP is OK and SUBS fails, the INAPP purchases are cached but only the
    // SUBS error is reported.
    internal fun completeLoadAllPurchases(loadInAppResult: PurchasesResult, loadSubsResult: PurchasesResult?)
    {
        val allPurchases = mutableListOf<Purchase>()

        if (loadInAppResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK)
            allPurchases.addAll(loadInAppResult.purchasesList)

        if (loadSubsResult != null && loadSubsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK)
            allPurchases.addAll(loadSubsResult.purchasesList)

        updatePurchasesCache(allPurchases)

        if (loadInAppResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK)
            onLoadPurchasesError(loadInAppResult.billingResult.responseCode, loadInAppResult.billingResult.debugMessage)
        else {
            if (loadSubsResult != null && loadSubsResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK)
                onLoadPurchasesError(loadSubsResult.billingResult.responseCode, loadSubsResult.billingResult.debugMessage)
            else
                completeLoadPurchases(allPurchases)
        }
    }

    private fun completeLoadPurchases(allPurchases: List<Purchase>) {
        onLoadPurchasesSuccess(allPurchases)
    }

    // Only pending purchases can be acknowledged; a token already in the completed cache returns
    // -100. On success the purchase moves to the completed cache before the success callback runs.
    override fun acknowledgePurchase(purchaseToken: String)
    {
        scope.launch {
            Log.d(Constants.TAG, "Acknowledge purchase")

            if (!ensureConnected(onAcknowledgePurchaseError))
                return@launch

            val currentPurchase = purchasesCache.firstOrNull { it.purchaseToken == purchaseToken }

            if (currentPurchase == null) {
                onAcknowledgePurchaseError(-100, "Not found purchase with purchaseToken: $purchaseToken")
                return@launch
            }

            val acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    // retrieve a value for "purchaseToken" from the Purchase object
                    .setPurchaseToken(currentPurchase.purchaseToken)
                    .build()
            val billingResult = billingClient.acknowledgePurchase(acknowledgePurchaseParams)
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                markPurchaseAsCompleted(currentPurchase)
                onAcknowledgePurchaseSuccess()
            }
            else if (billingResult.responseCode != BillingClient.BillingResponseCode.OK)
                onAcknowledgePurchaseError(billingResult.responseCode, billingResult.debugMessage)
        }
    }

    // Searches the pending cache first and then the completed cache, so both unacknowledged and
    // acknowledged purchases can be consumed. On success the purchase is recorded as completed and
    // stays there, where `updateSubscription` can still find it.
    override fun consumePurchase(purchaseToken: String)
    {
        scope.launch {
            Log.d(Constants.TAG, "Consume purchase")

            if (!ensureConnected(onConsumePurchaseError))
                return@launch

            val currentPurchase = purchasesCache.firstOrNull { it.purchaseToken == purchaseToken }
                    ?: completedPurchasesCache.firstOrNull { it.purchaseToken == purchaseToken }

            if (currentPurchase == null) {
                onConsumePurchaseError(-100, "Not found purchase with purchaseToken: $purchaseToken")
                return@launch
            }

            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()

            val consumeResult = billingClient.consumePurchase(consumeParams)
            if (consumeResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                markPurchaseAsCompleted(currentPurchase)
                onConsumePurchaseSuccess()
            }
            else
                onConsumePurchaseError(
                    consumeResult.billingResult.responseCode,
                    consumeResult.billingResult.debugMessage
                )
        }
    }

    // Opens the store's subscription management page with a view intent. Any failure, such as no
    // activity able to handle it, is only logged.
    override fun openSubscriptionsMenu(activity: Activity)
    {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/account/subscriptions")
            activity.startActivity(intent)
        }
        catch (ignored: Throwable) {
            Log.d(Constants.TAG, "Fail open subscriptions menu")
        }
    }

    override fun isFeatureSupported(featureCode: Int): Boolean
    {
        // Maps the caller's integer code to a client feature type before checking support.
        val featureType = featureCode.toFeatureType()
        return isBillingFeatureSupported(featureType)
    }

    // Only an OK response means supported; any other code is logged and treated as unsupported, so
    // callers silently skip the subscription queries.
    private fun isBillingFeatureSupported(@BillingClient.FeatureType featureName: String) : Boolean
    {
        Log.d(Constants.TAG, "Check feature $featureName supported")

        val featureSupportedResult = billingClient.isFeatureSupported(featureName)

        val featureSupported = featureSupportedResult.responseCode == BillingClient.BillingResponseCode.OK

        if (featureSupportedResult.responseCode != BillingClient.BillingResponseCode.OK)
            Log.d(Constants.TAG, "isFeatureSupported error, code:${featureSupportedResult.responseCode} message:${featureSupportedResult.debugMessage}")

        return featureSupported
    }
}
