// Stand-in for the maker's purchase verification server (not reachable here): it refuses every
// purchase, so a purchase is recorded as unverified and the premium flag stays as it was.
package com.melvibex.verification

import com.android.billingclient.api.Purchase

object PurchaseVerificationStandIn {

    fun verify(purchase: Purchase, callback: (Boolean) -> Unit) = callback(false)
}
