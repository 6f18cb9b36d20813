// Stand-in for billing-ktx (not served): the two suspend extensions the app calls, wrapping the
// callback methods of the served billing 4.0.0 client.
package com.android.billingclient.api

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    suspendCancellableCoroutine { cont ->
        querySkuDetailsAsync(params) { result, list -> cont.resume(SkuDetailsResult(result, list)) }
    }

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    suspendCancellableCoroutine { cont ->
        acknowledgePurchase(params) { cont.resume(it) }
    }
