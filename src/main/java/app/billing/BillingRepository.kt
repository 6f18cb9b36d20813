/*
 * Wraps the Play Billing client for subscription products and reports ownership through two
 * callbacks. startConnection checks Google Play services, stores completeCallback, builds the
 * client and connects. When setup succeeds, a coroutine loads SKU details and then queries owned
 * subscriptions. launchPurchaseFlow stores a one-shot purchaseCallback and opens the flow, and its
 * result comes back through onPurchasesUpdated. Both the query path and the purchase path end in
 * handlePurchase, which updates the premium preference and purchasesList, fires the callbacks and
 * acknowledges purchases, so startConnection must run before a purchase flow can open.
 */
package app.billing

import android.app.Activity
import android.app.Application
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.querySkuDetails
import com.melvibex.app.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import core.AppPrefs

internal class BillingRepository private constructor(private val application: Application) :
    PurchasesUpdatedListener, BillingClientStateListener {

    companion object {

        @Volatile
        private var instance: BillingRepository? = null

        /**
         * Double-checked locking: the volatile instance is read without a lock first, and only a
         * miss takes the lock and checks again, so concurrent first calls still create a single
         * repository.
         */
        fun getInstance(application: Application) =
            instance ?: synchronized(this) {
                instance
                    ?: BillingRepository(
                        application
                    )
                        .also { instance = it }
            }
    }

    private lateinit var playStoreBillingClient: BillingClient

    var skuDetailsList: List<SkuDetails>? = null
    var purchasesList: List<Purchase>? = null
    /**
     * One-shot callback for the current purchase flow; every outcome branch clears it, so each
     * launchPurchaseFlow call is answered at most once.
     */
    var purchaseCallback: ((responseCode: Int, purchase: Purchase?) -> Unit)? = null
    /**
     * Long-lived callback that gets OK, ITEM_NOT_OWNED or a setup error code; unlike
     * purchaseCallback it is never cleared here.
     */
    var completeCallback: ((responseCode: Int) -> Unit)? = null
    /**
     * Set to true once a purchase query has finished, whether or not any subscription was found.
     */
    var subscribed = false

    private val productIds =
        application.resources.getStringArray(R.array.app_product_ids).toList()

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        Log.i("BillingRepository", "responseCode:" + billingResult.responseCode)
        when (billingResult.responseCode) {
            // The connection dropped mid-flow: start reconnecting and drop the flow's callback. If
            // the client is already ready, ensureConnected reports the cached state to
            // completeCallback instead.
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                ensureConnected()
                purchaseCallback = null
            }
            BillingClient.BillingResponseCode.OK -> {
                // A null list does nothing. Otherwise the purchases are copied into a HashSet,
                // which handlePurchase takes, and processed in a coroutine because handlePurchase
                // suspends.
                purchases?.run {
                    val mutableListOf = HashSet<Purchase>()
                    mutableListOf.addAll(purchases)
                    GlobalScope.launch {
                        handlePurchase(mutableListOf)
                    }
                }
            }
            // Re-query owned subscriptions so ownership is still recorded through handlePurchase,
            // but the flow's own callback is cleared here.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                GlobalScope.launch {
                    queryPurchasesAsync()
                }
                purchaseCallback = null
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // Handle an error caused by a user cancelling the purchase flow.
                Toast.makeText(
                    application, application.getString(R.string.followerpluskf_purchase_error),
                    Toast.LENGTH_LONG
                ).show()
                purchaseCallback = null
            }
            else -> {
                Log.i("BillingRepository", billingResult.debugMessage)
                purchaseCallback = null
            }
        }
    }


    // suspend需要在协程里面调用
    private suspend fun handlePurchase(purchases: HashSet<Purchase>) {
        // Only PURCHASED entries count. With one PENDING and one PURCHASED purchase, data holds
        // one item, premium is set and purchaseCallback receives that item. With only PENDING
        // purchases, the ITEM_NOT_OWNED branch runs.
        val data: MutableList<Purchase> = ArrayList()
        for (purchase in purchases) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                data.add(purchase)
            }
        }
        if (data.isNotEmpty()) {
            // user prefs to set premium
            AppPrefs.getInstance().putBoolean("REAPORTSFKISUSERPREMIUM", true)

            // broadcast to subscribers, update UI
            purchasesList = data

            // completeCallback fires before purchaseCallback. Both run on the coroutine's
            // background thread, not the main thread.
            completeCallback?.invoke(BillingClient.BillingResponseCode.OK)
            purchaseCallback?.invoke(BillingClient.BillingResponseCode.OK, data.first())
            purchaseCallback = null
        } else {
            // user prefs to clear premium
            AppPrefs.getInstance().putBoolean("REAPORTSFKISUSERPREMIUM", false)

            completeCallback?.invoke(BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
            purchaseCallback?.invoke(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, null)
            purchaseCallback = null
        }
        // Acknowledgement runs after the callbacks, so callers are notified before any
        // acknowledgement call has finished.
        for (purchase in purchases) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // Acknowledge the purchase if it hasn't already been acknowledged.
                if (!purchase.isAcknowledged) {

                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                    withContext(Dispatchers.IO) {
                        playStoreBillingClient.acknowledgePurchase(acknowledgePurchaseParams.build())
                    }
                }
            }
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            // The SKU query finishes before the purchase query starts because both run one after
            // the other in one coroutine.
            BillingClient.BillingResponseCode.OK -> {
                GlobalScope.launch {
                    val productIds =
                        application.resources.getStringArray(R.array.app_product_ids).toList()
                    querySkuDetailsAsync(BillingClient.SkuType.SUBS, productIds)
                    queryPurchasesAsync()
                }
            }

            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                // no callback for a lost connection here
            }

            // BILLING_UNAVAILABLE and every other unhandled code are passed to completeCallback
            // unchanged.
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                completeCallback?.invoke(billingResult.responseCode)
            }

            else -> {
                completeCallback?.invoke(billingResult.responseCode)
            }
        }
    }

    private fun buildBillingClient() {
        // Pending purchases are enabled, so they can reach onPurchasesUpdated, where
        // handlePurchase leaves them out. Each call replaces any earlier client.
        playStoreBillingClient = BillingClient.newBuilder(application.applicationContext)
            .enablePendingPurchases()
            .setListener(this@BillingRepository)
            .build()

        // 如果这里没有连上，就在onBillingSetupFinished里面设置回调，
        ensureConnected()
    }

    /**
     * Reconnects at once, and each disconnect starts one new connection attempt.
     */
    override fun onBillingServiceDisconnected() {
        /**
         * TODO: Try connecting again with exponential backoff.
         */
        ensureConnected()
    }

    /**
     * Returns true when a connection attempt was started, with the outcome arriving in
     * onBillingSetupFinished. Returns false when the client is already ready, after reporting the
     * cached state: a non-null purchasesList gives OK and null gives ITEM_NOT_OWNED.
     */
    private fun ensureConnected(): Boolean {
        if (!playStoreBillingClient.isReady) {
            // 如果这里没有连上，就在onBillingSetupFinished里面设置回调，
            playStoreBillingClient.startConnection(this)
            return true
        } else {
            purchasesList?.let {
                completeCallback?.invoke(BillingClient.BillingResponseCode.OK)
            } ?: kotlin.run {
                completeCallback?.invoke(BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
            }
            return false
        }
    }

    /**
     * A null activity or details returns without storing the callback. If the client is
     * uninitialized or not ready, the callback is stored but no flow starts.
     */
    fun launchPurchaseFlow(activity: Activity?, details: SkuDetails?, onPurchaseCompleted: (responseCode: Int, purchase: Purchase?) -> Unit) {
        details ?: return
        activity ?: return
        purchaseCallback = onPurchaseCompleted
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(details)
            .build()
        if (::playStoreBillingClient.isInitialized && playStoreBillingClient.isReady) {
            playStoreBillingClient.launchBillingFlow(activity, flowParams)
        }
    }

    /**
     * When Play services are unavailable, onComplete gets -1 directly and completeCallback is left
     * unchanged.
     */
    fun startConnection(onComplete: (responseCode: Int) -> Unit) {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val code = googleApiAvailability.isGooglePlayServicesAvailable(application)
        if (code == ConnectionResult.SUCCESS) {
            completeCallback = onComplete
            buildBillingClient()
        } else {
            onComplete.invoke(-1)
        }
    }

    private suspend fun querySkuDetailsAsync(@BillingClient.SkuType skuType: String, productList: List<String>) {
        val params = SkuDetailsParams.newBuilder()

        params.setSkusList(productList).setType(skuType)

        val skuDetailsResult = withContext(Dispatchers.IO) {
            playStoreBillingClient.querySkuDetails(params.build())
        }

        // Process the result.
        Log.i("BillingRepository", "sku list responseCode:${skuDetailsResult.billingResult.responseCode}")

        Log.i("BillingRepository", "sku list size:${skuDetailsResult.skuDetailsList?.size}")

        // skuDetailsList is replaced only on OK with a non-null list, so a failed query keeps the
        // previous details.
        if (skuDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            skuDetailsResult.skuDetailsList?.let {
                skuDetailsList = it
            }
        }
    }

    private suspend fun queryPurchasesAsync() {
        val purchases = HashSet<Purchase>()
        // A null purchase list leaves the set empty, so handlePurchase reports ITEM_NOT_OWNED and
        // clears the premium flag.
        val result = playStoreBillingClient.queryPurchases(BillingClient.SkuType.SUBS)

        result.purchasesList?.apply {
            purchases.addAll(this)
        }

        handlePurchase(purchases)
        subscribed = true
    }
}
