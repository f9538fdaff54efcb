import android.app.Activity
import com.android.billingclient.api.PlayStore
import com.android.billingclient.api.ProductDetails
import com.melravo.unity.purchasing.PurchasingUnityWrapper
import com.melravo.unity.purchasing.RecordingPurchasingListener
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Unity's part in the purchasing plug-in, run under Robolectric: it creates the wrapper as Unity
 * does, calls it and prints what comes back. The store is the billing stand-in, which sells two
 * products here and answers unpaid.
 */
@RunWith(RobolectricTestRunner::class)
class PurchasingExample {

    @Test
    fun run() {
        PlayStore.addProduct(ProductDetails("""{"productId":"coins","type":"inapp","title":"Coins","description":"100 coins",
            "oneTimePurchaseOfferDetails":{"formattedPrice":"€0.99","priceCurrencyCode":"EUR","priceAmountMicros":990000}}"""))
        PlayStore.addProduct(ProductDetails("""{"productId":"vip","type":"subs","title":"VIP","description":"VIP pass",
            "subscriptionOfferDetails":[{"pricingPhases":[{"formattedPrice":"€4.99"}]}]}"""))
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()

        val unity = RecordingPurchasingListener()
        val wrapper = PurchasingUnityWrapper()
        wrapper.setListener(unity)
        wrapper.initialize()
        println(unity.next())
        println("canMakePurchase: ${wrapper.canMakePurchase()}")
        wrapper.loadProductsInfo(arrayOf("coins", "vip"))
        println(unity.next())
        wrapper.purchaseProduct("coins")
        println(unity.next())
        wrapper.loadPurchases()
        println(unity.next())
    }
}
