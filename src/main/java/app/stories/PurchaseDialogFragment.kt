/*
 * Shows a full-screen subscription dialog with five swipeable feature cards, three plan tiles
 * (week, year, month) with prices, and a purchase button. While the view is built, prices come
 * straight from the app's billing manager if it already reports a subscription. Otherwise a
 * billing connection is opened, and its callback either marks the user premium and closes, or
 * binds the prices. The tile handlers set selectedPlan, which indexes the product id array and
 * also chooses the plan label saved with the purchase. A purchase launches the billing flow, has
 * the hosting BaseActivity verify it, writes a record to Firestore and closes the dialog.
 */
package app.stories

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.melvibex.app.R
import com.melvibex.app.ReaportsApp
import com.melvibex.app.models.FollowerDataItemModel
import com.melvibex.app.view.activities.BaseActivity
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import core.AppPrefs

class PurchaseDialogFragment : DialogFragment() {
    /**
     * Index into the product id array, where 0 is week, 1 is year and 2 is month. It starts at 1,
     * so the yearly plan is bought when no tile is tapped, and recordPurchase reads it again to
     * label the plan.
     */
    var selectedPlan = 1
    /**
     * Set only by newInstance; invoking it on an instance built any other way throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var resultCallback: (Boolean) -> Unit
    private lateinit var openAdCallback: () -> Unit
    private var premiumFlow = false
    /**
     * Receives a copy of the manager's price list, while bindSkuPrices and onPurchaseClick read
     * the manager's list directly.
     */
    private var skuDetailsList: List<SkuDetails>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        // Clears every stored WebView cookie each time the dialog is created; the null argument
        // means no completion callback is wanted.
        CookieManager.getInstance().removeAllCookies(null)
        isCancelable = true
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View =
            inflater.inflate(R.layout.followerpluskf_fragment_purchase_dialog, container, false)

        // Each model becomes one pager page, in this order; the first constructor argument is 0
        // for all five.
        val items = ArrayList<FollowerDataItemModel>()
        val arrayItems = arrayOf(
            FollowerDataItemModel(0,getString(R.string.followerpluskf_purchase_dialog_discover_fans),R.drawable.ic_who_viewed_profile),
                FollowerDataItemModel(0,getString(R.string.followerpluskf_purchase_dialog_who_leave_follow),R.drawable.ic_purchase_unfollower),
                FollowerDataItemModel(0,getString(R.string.followerpluskf_purchase_dialog_who_not_follow),R.drawable.ic_purchase_not_follow_back),
                FollowerDataItemModel(0,getString(R.string.followerpluskf_purchase_dialog_blocked_you_users),R.drawable.ic_purchase_blockers),
                FollowerDataItemModel(0,getString(R.string.followerpluskf_purchase_dialog_be_premium),R.drawable.ic_purchase_unlimited_pro)
        )
        items.addAll(arrayItems)
        // The adapter is built on the activity, so its page fragments are managed by the
        // activity's fragment manager rather than this dialog's.
        view.findViewById<ViewPager2>(R.id.followerpluskf_pager).adapter = PurchaseItemsAdapter(requireActivity(), items)
        // Linked after the adapter is set, so the indicator can see the five pages.
        view.findViewById<DotsIndicator>(R.id.dots_indicator).setViewPager2(view.findViewById<ViewPager2>(R.id.followerpluskf_pager))
        view.findViewById<ImageView>(R.id.button_close).setOnClickListener {onCloseClick()}
        // OR-ing keeps the label's existing paint flags and only adds the underline.
        view.findViewById<TextView>(R.id.label_terms).paintFlags = view.findViewById<TextView>(R.id.label_terms).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        view.findViewById<TextView>(R.id.label_privacy).paintFlags = view.findViewById<TextView>(R.id.label_privacy).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        view.findViewById<TextView>(R.id.label_terms).setOnClickListener {onTermsClick()}
        view.findViewById<TextView>(R.id.label_privacy).setOnClickListener {onPrivacyClick()}
        // Position matters: entries 0, 1 and 2 are matched to the week, year and month tiles by
        // bindSkuPrices and by selectedPlan in onPurchaseClick.
        val productIds: List<String> =
            requireContext().resources.getStringArray(R.array.app_product_ids).asList()
        // When the manager already reports a subscription, prices are bound from its cached list
        // without reconnecting.
        if (ReaportsApp.billingManager().subscribed) {
            skuDetailsList = ReaportsApp.billingManager().skuDetailsList
            if (activity != null) {
                // The activity check comes first because requireActivity throws once the fragment
                // is detached.
                requireActivity().runOnUiThread(Runnable {
                    bindSkuPrices(
                        productIds,
                        view
                    )
                })
            }
        } else {
            // Drops any completion callback left from earlier before a new connection is started.
            ReaportsApp.billingManager().completeCallback = null
            // Only codes 0 and 8 are handled; any other code leaves the spinner visible and the
            // tiles without prices.
            ReaportsApp.billingManager().startConnection { responseCode: Int ->
                if (responseCode == 0) {
                    if (activity != null) {
                        requireActivity().runOnUiThread(Runnable {
                            // Code 0 saves the premium flag, shows a toast and closes the dialog
                            // without ever binding prices.
                            AppPrefs.getInstance().putBoolean("REAPORTSFKISUSERPREMIUM",true)
                            Toast.makeText(requireContext(),getString(R.string.followerpluskf_in_app_item_owned),Toast.LENGTH_LONG).show()
                            dismiss()
                        })
                    }
                } else if (responseCode == 8) {
                    if (activity != null) {
                        requireActivity().runOnUiThread(Runnable {
                            // Code 8 copies the manager's fetched list and fills the plan tiles.
                            skuDetailsList = ReaportsApp.billingManager().skuDetailsList
                            bindSkuPrices(productIds, view)
                        })
                    }
                }
            }
        }
        (view.findViewById<View>(R.id.view_week) as RelativeLayout).setOnClickListener {
            onWeekClick(view);
        }
        (view.findViewById<View>(R.id.view_year) as RelativeLayout).setOnClickListener {onYearClick(view)}
        (view.findViewById<View>(R.id.view_month) as RelativeLayout).setOnClickListener {  onMonthClick(view)}
        (view.findViewById<View>(R.id.view_intro) as RelativeLayout).visibility = View.GONE
        view.findViewById<TextView>(R.id.label_non_premium_text).visibility = View.GONE
        view.findViewById<RelativeLayout>(R.id.button_purchase).setOnClickListener(View.OnClickListener {
            onPurchaseClick(
                productIds
            )
        })
      return view
    }

    override fun onStart() {
        super.onStart()
        // Sized here because the dialog window exists by this point; MATCH_PARENT on both axes
        // makes it fill the screen.
        val dialog = dialog
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    private fun onCloseClick() {
        dismiss()
    }

    private fun onTermsClick() {
        PrivacyPolicyDialog.FACTORY.newInstance(2).show(childFragmentManager, "terms")
    }

    private fun onPrivacyClick() {
        PrivacyPolicyDialog.FACTORY.newInstance(1).show(childFragmentManager, "privacy")
    }

    private fun onPurchaseClick(productIds: List<String>) {
        // Throws IndexOutOfBoundsException if the array holds fewer than selectedPlan + 1 ids.
        val planId = productIds.get(selectedPlan)
        var details: SkuDetails? = null
        val skuDetailsList: List<SkuDetails>? = ReaportsApp.billingManager().skuDetailsList
        if (skuDetailsList != null) {
            // details stays null when the list is null or no sku matches planId, and it is passed
            // to launchPurchaseFlow either way.
            details = skuDetailsList.firstOrNull { (it.sku.equals(planId)) }
        }
        // Clears any previous purchase callback before the new flow is launched.
        ReaportsApp.billingManager().purchaseCallback = null
        // A val copy, so the verification lambda can read the matched details.
        val finalDetails: SkuDetails? = details
        ReaportsApp.billingManager()
            .launchPurchaseFlow(requireActivity(), details) { responseCode: Int, purchase: Purchase? ->
                if (responseCode == 0) {
                    // Requires the fragment to still be attached, because verification calls into
                    // the activity and later runs resultCallback.
                    if (isAdded && activity != null && purchase != null) {
                        (requireActivity() as BaseActivity).verifyPurchase(
                            purchase
                        ) { isVerified ->
                            val s1 = finalDetails?.price
                            val purchaseToken = purchase.purchaseToken
                            // first() throws NoSuchElementException if the purchase lists no skus.
                            val s2 = purchase.skus.first()
                            val s3 = purchase.orderId
                            // Both outcomes are written to Firestore, but only a verified one
                            // saves the premium flag and reports true to the caller.
                            if (isVerified) {
                               AppPrefs.getInstance().putBoolean("REAPORTSFKISUSERPREMIUM",true)

                                resultCallback.invoke(true)
                                recordPurchase("google", s1, true, purchaseToken, s2, s3)
                            } else {
                                recordPurchase("google", s1, false, purchaseToken, s2, s3)
                            }
                        }
                    } else {
                        FirebaseCrashlytics.getInstance()
                            .log("can not call purchase verification service")
                    }
                } else {
                    FirebaseCrashlytics.getInstance()
                        .log("can not call purchase verification service, responseCode:$responseCode")
                }
                // Runs for every response code, as soon as verification has been requested. The
                // isStateSaved check avoids dismissing after onSaveInstanceState, which would
                // throw IllegalStateException.
                if (!isStateSaved && isAdded) dismiss()
            }
    }


    private fun bindSkuPrices(productIds: List<String?>, view: View) {
        // Finds each product id in the manager's current list; the index picks which tile the
        // price goes to.
        for (i in productIds.indices) {
            val skuDetailsList: List<SkuDetails>? = ReaportsApp.billingManager().skuDetailsList
            var details: SkuDetails? = null
            if (skuDetailsList != null) {
                details = skuDetailsList.firstOrNull { (it.sku.equals(productIds[i])) }

            }
            when (i) {
                0 -> view.findViewById<TextView>(R.id.label_week_price).text =
                    details?.price

                1 -> {
                    view.findViewById<TextView>(R.id.label_year_price).setText(details?.price)
                    try {
                        // Works out the monthly cost of the yearly plan as micros / 1,000,000 /
                        // 12. For example, 47,990,000 micros gives 47.99 / 12 = 3.999, shown as
                        // 4.0; missing details give 0.
                        val amount = (if (details == null) 0 else details.priceAmountMicros).toFloat() / 1000000f / 12
                        val currencyText = details?.priceCurrencyCode
                        // Formats with the default locale, so the decimal mark may be a comma.
                        val priceText = String.format("%.1f", amount)
                        view.findViewById<TextView>(R.id.label_year_price_count).setText(
                            "$currencyText $priceText"
                        )
                    } catch (e: Exception) {
                    }
                }
                2 -> {
                    view.findViewById<TextView>(R.id.label_month_price).text =
                        details?.price
                }
            }
        }
        // Swaps the loading spinner for the price panel once all three tiles are filled.
        view.findViewById<View>(R.id.view_display).visibility = View.VISIBLE
        view.findViewById<ProgressBar>(R.id.progress_display).visibility = View.GONE
    }

    private fun onWeekClick(view: View) {
        // Highlights only the week tile; the year and month handlers do the same for index 1 and
        // 2.
        selectedPlan = 0
        view.findViewById<View>(R.id.view_week)
            .setBackgroundResource(R.drawable.followerpluskf_background_purchase_item_active)
        view.findViewById<View>(R.id.view_year)
            .setBackgroundResource(R.drawable.followerpluskf_background_purchase_item)
        view.findViewById<View>(R.id.view_month)
            .setBackgroundResource(R.drawable.followerpluskf_background_purchase_item)
    }

    private fun onYearClick(view: View) {
        selectedPlan = 1
        view.findViewById<View>(R.id.view_week)
            .setBackgroundResource(R.drawable.followerpluskf_background_purchase_item)
        view.findViewById<View>(R.id.view_year)
            .setBackgroundResource(R.drawable.followerpluskf_background_purchase_item_active)
        view.findViewById<View>(R.id.view_month)
            .setBackgroundResource(R.drawable.followerpluskf_background_purchase_item)
    }

    private fun onMonthClick(view: View) {
        selectedPlan = 2
        view.findViewById<View>(R.id.view_week)
            .setBackgroundResource(R.drawable.followerpluskf_background_purchase_item)
        view.findViewById<View>(R.id.view_year)
            .setBackgroundResource(R.drawable.followerpluskf_background_purchase_item)
        view.findViewById<View>(R.id.view_month)
            .setBackgroundResource(R.drawable.followerpluskf_background_purchase_item_active)
    }

    private fun recordPurchase(
        service: String,
        amount: String?,
        isVerified: Boolean,
        purchaseToken: String?,
        skuId: String?,
        orderId: String?
    ) {
        val packae: String
        // The label comes from selectedPlan when the record is written: 0 is week, 1 is year,
        // anything else is month.
        packae = when (selectedPlan) {
            0 -> "1 week"
            1 -> "1 Year"
            else -> "1 month"
        }
        val data: MutableMap<String, Any?> = HashMap()
        data["service"] = service
        data["packet"] = packae
        data["amount"] = amount
        data["userId"] = BaseActivity.getAppUser()?.userId
        data["userName"] = BaseActivity.getAppUser()?.userName
        data["isVerified"] = isVerified
        data["purchaseToken"] = purchaseToken
        data["skuId"] = skuId
        data["orderId"] = orderId
        // The document id is the user id as text, so set() replaces the user's earlier record; a
        // null user turns into the id "null".
        BaseActivity.getFirestore().collection("app_purchase")
            .document(BaseActivity.getAppUser()?.userId.toString())
            .set(data)
            .addOnCompleteListener { task: Task<Void> ->
                onPurchaseSaved(
                    task
                )
            }
    }

    private fun onPurchaseSaved(task: Task<Void>) {}

    /**
     * Builds one page fragment for each feature item, in list order.
     */
    private inner class PurchaseItemsAdapter(fa: FragmentActivity,private val items: ArrayList<FollowerDataItemModel>) :
        FragmentStateAdapter(fa) {
        override fun createFragment(position: Int): Fragment {
            return PurchaseItemFragment(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    /**
     * Shows one feature card, using the icon and title from its item.
     */
    class PurchaseItemFragment(private val item: FollowerDataItemModel) : Fragment() {
        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            // Inflate the layout for this fragment
            val view: View =
                inflater.inflate(R.layout.followerpluskf_item_purchase_layout, container, false)
            view.findViewById<ImageView>(R.id.image_icon).setImageResource(item.icon)
            view.findViewById<TextView>(R.id.label_title).text = item.title
            return view
        }
    }


    companion object {
        /**
         * The only place the lateinit callbacks and the flag are assigned, so callers must build
         * the dialog here.
         */
        fun newInstance(
            premiumFlow: Boolean, resultCallback: (Boolean) -> Unit,
            openAdCallback: () -> Unit
        ): DialogFragment {
            val fragment = PurchaseDialogFragment()
            fragment.resultCallback = resultCallback
            fragment.openAdCallback = openAdCallback
            fragment.premiumFlow = premiumFlow
            return fragment
        }
    }
}
