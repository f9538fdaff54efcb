/*
 * Tests the purchasing wrapper against a PlayStore whose products, availability, unsupported
 * features and checkout each test may set. setUp resets the store, adds one in-app and two
 * subscription products, makes a fresh Activity Unity's current one and builds a wrapper that
 * answers on the recording listener. Each wrapper call is answered on that listener's queue and
 * read in order with next(); json() checks a line's name and parses the rest. Without buyerPays a
 * checkout returns no purchase. With it, each checkout is recorded and returns one unacknowledged
 * purchase numbered by the checkout count, so the first has token-1.
 */
package com.melravo.unity.purchasing

import android.app.Activity
import android.content.Intent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.PlayStore
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class PurchasingUnityWrapperTest {

    private val unity = RecordingPurchasingListener()
    private lateinit var activityController: ActivityController<Activity>
    private lateinit var wrapper: PurchasingUnityWrapper
    /**
     * Filled by the buyerPays checkout, one entry per purchase flow that reaches the store; its
     * size numbers the order ids and tokens.
     */
    private val checkouts = mutableListOf<BillingFlowParams>()

    @Before
    fun setUp() {
        // The store keeps its state across tests, so it is reset before this test's products are
        // added.
        PlayStore.reset()
        // The in-app product has a one-time offer with the price in micros, 990000 for 0.99.
        PlayStore.addProduct(ProductDetails("""{"productId":"coins","type":"inapp","title":"Coins","description":"100 coins",
            "oneTimePurchaseOfferDetails":{"formattedPrice":"€0.99","priceCurrencyCode":"EUR","priceAmountMicros":990000}}"""))
        PlayStore.addProduct(subscription("gold", "€4.99"))
        PlayStore.addProduct(subscription("silver", "€1.99"))
        activityController = Robolectric.buildActivity(Activity::class.java).setup()
        UnityPlayer.currentActivity = activityController.get()
        wrapper = PurchasingUnityWrapper()
        wrapper.setListener(unity)
    }

    /**
     * Builds a subscription with one offer whose single pricing phase holds only the formatted
     * price.
     */
    private fun subscription(id: String, price: String) = ProductDetails("""{"productId":"$id","type":"subs","title":"$id",
        "subscriptionOfferDetails":[{"pricingPhases":[{"formattedPrice":"$price"}]}]}""")

    // The test plays a buyer who pays: the stand-in itself never does.
    private fun buyerPays() {
        PlayStore.checkout = PlayStore.Checkout { _, params ->
            checkouts.add(params)
            // single() fails the test if a checkout carries more than one product.
            val productId = params.productDetailsParamsList.single().productDetails.productId
            // The count is read after the add, so the first checkout gives GPA.1 and token-1;
            // purchaseState 1 with acknowledged false is a bought purchase still to acknowledge.
            listOf(Purchase("""{"orderId":"GPA.${checkouts.size}","productIds":["$productId"],"purchaseTime":1700000000000,
                "purchaseState":1,"purchaseToken":"token-${checkouts.size}","acknowledged":false,"autoRenewing":true}""", "signature"))
        }
    }

    private fun initialize() {
        wrapper.initialize()
        // Each test that needs the store waits here for the connection before calling anything
        // else.
        assertEquals("onInitSuccess", unity.next())
    }

    private fun json(call: String, name: String): JSONObject {
        assertTrue(call, call.startsWith("$name "))
        return JSONObject(call.substringAfter(' '))
    }

    /**
     * The product is loaded first, since a purchase of an unloaded product is refused; the load
     * answer is dropped and the bought purchase is returned.
     */
    private fun buy(productId: String): JSONObject {
        wrapper.loadProductsInfo(arrayOf(productId))
        unity.next()
        wrapper.purchaseProduct(productId)
        return json(unity.next(), "onPurchasesUpdatedSuccess").getJSONArray("purchases").getJSONObject(0)
    }

    @Test
    fun initializeConnectsAndAllowsPurchases() {
        // No purchase is possible before initialize connects.
        assertFalse(wrapper.canMakePurchase())
        initialize()
        assertTrue(wrapper.canMakePurchase())
    }

    @Test
    fun initializeWithoutStoreReportsErrorAndLoadPurchasesReportsItsOwnError() {
        // With the store unavailable, init reports BILLING_UNAVAILABLE, and a later loadPurchases
        // reports its own error with the same code.
        PlayStore.available = false
        wrapper.initialize()
        assertTrue(unity.next().startsWith("onInitError ${BillingClient.BillingResponseCode.BILLING_UNAVAILABLE}:"))
        assertFalse(wrapper.canMakePurchase())

        wrapper.loadPurchases()
        assertTrue(unity.next().startsWith("onLoadPurchasesError ${BillingClient.BillingResponseCode.BILLING_UNAVAILABLE}:"))
    }

    @Test
    fun loadProductsInfoReturnsInAppAndSubscriptionProducts() {
        initialize()
        // unknown is left out, so two products come back, in the order asked.
        wrapper.loadProductsInfo(arrayOf("coins", "gold", "unknown"))
        val products = json(unity.next(), "onLoadProductsInfoSuccess").getJSONArray("products")
        assertEquals(2, products.length())
        val coins = products.getJSONObject(0)
        assertEquals("coins", coins.getString("productId"))
        assertEquals("€0.99", coins.getString("localizedPrice"))
        assertEquals(990000, coins.getLong("priceAmountMicros"))
        assertEquals("inapp", coins.getString("type"))
        val gold = products.getJSONObject(1)
        // For a subscription the price comes back as discountPrice, taken from its first pricing
        // phase.
        assertEquals("€4.99", gold.getString("discountPrice"))
        assertEquals("subs", gold.getString("type"))
    }

    @Test
    fun withoutSubscriptionSupportOnlyInAppProductsLoadAndTheFeatureIsUnsupported() {
        PlayStore.unsupportedFeatures.add(BillingClient.FeatureType.SUBSCRIPTIONS)
        initialize()
        // With only subscriptions unsupported, index 0 reports false and index 1 true.
        assertFalse(wrapper.isFeatureSupported(0))
        assertTrue(wrapper.isFeatureSupported(1))

        wrapper.loadProductsInfo(arrayOf("coins", "gold"))
        val products = json(unity.next(), "onLoadProductsInfoSuccess").getJSONArray("products")
        // The gold subscription is left out and the in-app product still loads.
        assertEquals(1, products.length())
        assertEquals("coins", products.getJSONObject(0).getString("productId"))
    }

    @Test
    fun purchaseThatTheUserDoesNotPayForIsReportedAsCanceled() {
        initialize()
        wrapper.loadProductsInfo(arrayOf("coins"))
        unity.next()
        wrapper.purchaseProduct("coins")
        // The checkout gives no purchase, which reaches Unity as USER_CANCELED, and loadPurchases
        // then lists none.
        assertTrue(unity.next().startsWith("onPurchasesUpdatedError ${BillingClient.BillingResponseCode.USER_CANCELED}:"))
        wrapper.loadPurchases()
        assertEquals(0, json(unity.next(), "onLoadPurchasesSuccess").getJSONArray("purchases").length())
    }

    @Test
    fun purchaseOfAProductNeverLoadedIsRefused() {
        buyerPays()
        initialize()
        wrapper.purchaseProduct("coins")
        // The wrapper refuses with -101 before reaching the store, so no checkout was recorded.
        assertTrue(unity.next().startsWith("onPurchasesUpdatedError -101:"))
        assertTrue(checkouts.isEmpty())
    }

    @Test
    fun paidPurchaseIsReportedThenAcknowledged() {
        buyerPays()
        initialize()
        val purchase = buy("coins")
        assertEquals("coins", purchase.getString("productId"))
        assertEquals(1700000000000, purchase.getLong("purchaseTime"))
        assertFalse(purchase.getBoolean("isAcknowledged"))

        wrapper.acknowledgePurchase("token-1")
        assertEquals("onAcknowledgePurchaseSuccess", unity.next())
        // A second acknowledge of the same token is answered with error -100.
        wrapper.acknowledgePurchase("token-1")
        assertTrue(unity.next().startsWith("onAcknowledgePurchaseError -100:"))

        wrapper.loadPurchases()
        val loaded = json(unity.next(), "onLoadPurchasesSuccess").getJSONArray("purchases")
        // The loaded purchase now reports that it was acknowledged.
        assertTrue(loaded.getJSONObject(0).getBoolean("isAcknowledged"))
    }

    @Test
    fun consumedPurchaseIsNoLongerOwned() {
        buyerPays()
        initialize()
        buy("coins")
        wrapper.consumePurchase("token-1")
        assertEquals("onConsumePurchaseSuccess", unity.next())
        // A token never bought is answered with error -100.
        wrapper.consumePurchase("no-such-token")
        assertTrue(unity.next().startsWith("onConsumePurchaseError -100:"))

        wrapper.loadPurchases()
        // The consumed purchase is no longer listed.
        assertEquals(0, json(unity.next(), "onLoadPurchasesSuccess").getJSONArray("purchases").length())
    }

    @Test
    fun updateSubscriptionBuysTheNewProductInPlaceOfTheOld() {
        buyerPays()
        initialize()
        buy("gold")
        // Before the acknowledge and the silver load below, the update is refused with -100; after
        // both it goes through.
        wrapper.updateSubscription("gold", "silver", 2)
        assertTrue(unity.next().startsWith("onPurchasesUpdatedError -100:"))

        wrapper.acknowledgePurchase("token-1")
        unity.next()
        wrapper.loadProductsInfo(arrayOf("silver"))
        unity.next()
        wrapper.updateSubscription("gold", "silver", 2)
        val purchase = json(unity.next(), "onPurchasesUpdatedSuccess").getJSONArray("purchases").getJSONObject(0)
        assertEquals("silver", purchase.getString("productId"))
        // The second checkout carries the update parameters: the old token-1 and replacement mode
        // 2, as passed.
        val update = checkouts.last().subscriptionUpdateParams!!
        assertEquals("token-1", update.oldPurchaseToken)
        assertEquals(2, update.subscriptionReplacementMode)

        wrapper.loadPurchases()
        val owned = json(unity.next(), "onLoadPurchasesSuccess").getJSONArray("purchases")
        // Only silver is owned: it took the place of gold.
        assertEquals(1, owned.length())
        assertEquals("silver", owned.getJSONObject(0).getString("productId"))
    }

    @Test
    fun unacknowledgedPurchasesAreSentAgainWhenTheAppResumes() {
        buyerPays()
        initialize()
        buy("coins")
        // Pause then resume plays the app coming back to the front; the still unacknowledged
        // token-1 is sent again as an update.
        activityController.pause().resume()
        val purchases = json(unity.next(), "onPurchasesUpdatedSuccess").getJSONArray("purchases")
        assertEquals("token-1", purchases.getJSONObject(0).getString("purchaseToken"))
    }

    @Test
    fun openSubscriptionsMenuOpensTheStoresSubscriptionsPage() {
        // No initialize is needed: the page opens from the current activity as an ACTION_VIEW
        // intent.
        wrapper.openSubscriptionsMenu()
        val intent = shadowOf(activityController.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/account/subscriptions", intent.dataString)
    }
}
