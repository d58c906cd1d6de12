/*
 * Wraps a Google Play BillingClient that connects on construction, lists and launches in-app
 * purchases, and turns completed purchases into callbacks. Setup ends with callback(true) once
 * owned SKUs are loaded, or callback(false) on failed setup or disconnect. Play reports results to
 * onPurchasesUpdated, which sends each purchase to handlePurchase. There "remove_ads" is
 * acknowledged and reported as onGasPurchased(-1); any other SKU is consumed and, if it is an
 * award SKU, credited with its amount.
 */
package com.tordator.guessthemovie

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams

class StoreBilling(
   private val context: Context,
   private val callback: (success: Boolean) -> Unit,
   private val onGasPurchased: (gas: Int) -> Unit
): PurchasesUpdatedListener {

   private lateinit var productsAdapter: ProductsAdapter
   internal val billingClient = BillingClient.newBuilder(context)
      .setListener(this).enablePendingPurchases().build()
   /**
    * Owned SKUs, filled by fetchPurchases and by a successful remove_ads acknowledgement; entries
    * are added without a duplicate check.
    */
   private val purchases: MutableList<String> = mutableListOf()
   /**
    * Award amount per consumable SKU, e.g. a consumed "250_awards" purchase calls
    * onGasPurchased(250).
    */
   private val consumable: Map<String,Int> = mapOf(
         "100_awards" to 100,
         "250_awards" to 250,
         "1000_awards" to 1000
      )



   init {
      // The connection is asynchronous; until setup reports OK, isReady is false and the other
      // methods skip their queries.
      billingClient.startConnection(object : BillingClientStateListener {
         override fun onBillingSetupFinished(billingResult: BillingResult) {
            val responseCode = billingResult.responseCode
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
               println("BILLING | startConnection | RESULT OK")
               // Owned purchases are loaded before readiness is signalled, so isPurchased is
               // filled once callback(true) arrives.
               fetchPurchases()
            } else {
               println("BILLING | startConnection | RESULT: $responseCode")
               callback(false)
            }
         }
         override fun onBillingServiceDisconnected() {
            println("BILLING | onBillingServiceDisconnected | DISCONNECTED")
            // This listener does not reconnect; the owner learns of the loss only through
            // callback(false).
            callback(false)
         }
      })
   }

   fun initProductAdapter(
      activity: Activity,
      dialog: Dialog
   ) {
      // When the client is not ready, this returns without a message and no adapter is set.
      if(billingClient.isReady) {
         val skuList = ArrayList<String>()
         skuList.add("100_awards")
         skuList.add("250_awards")
         skuList.add("1000_awards")
         val params = SkuDetailsParams.newBuilder()
         params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
         billingClient.querySkuDetailsAsync(
            params.build()) { result, skuDetailsList ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
               if (skuDetailsList != null) {
                  // Each row's buy button starts the purchase flow for its own SkuDetails; the
                  // outcome arrives in onPurchasesUpdated.
                  productsAdapter = ProductsAdapter(skuDetailsList) { skuDetails ->
                     val flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails).build()
                     billingClient.launchBillingFlow(activity, flowParams)
                  }
                  val recyclerView = dialog.findViewById<RecyclerView>(R.id.products)
                  recyclerView.adapter = productsAdapter
               }
            } else {
               Toast.makeText(context, "Error: Unable to get product list", Toast.LENGTH_LONG).show()
            }
         }
      }
   }

   /**
    * Looks up one SKU and launches its purchase flow; an unknown SKU gives an empty list and
    * nothing is launched.
    */
   fun purchaseItem(activity: Activity, sku: String) {
      if (billingClient.isReady) {
         val skuList = ArrayList<String>()
         skuList.add(sku)
         billingClient.querySkuDetailsAsync(
            SkuDetailsParams.newBuilder().setSkusList(skuList)
               .setType(BillingClient.SkuType.INAPP).build()
         ) { result, skuDetails ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
               if (skuDetails != null && skuDetails.size > 0) {
                  println(skuDetails)
                  val flowParams = BillingFlowParams.newBuilder()
                     .setSkuDetails(skuDetails[0]).build()
                  billingClient.launchBillingFlow(activity, flowParams)
               }
            } else {
               Toast.makeText(context, "Error: Unable to get product list",
                  Toast.LENGTH_LONG).show()
            }
         }
      } else {
         Toast.makeText(context, "Error: Unable to connect to Google Play Store",
            Toast.LENGTH_LONG).show()
      }
   }

   /**
    * Logs each purchase's raw JSON, then grants only on OK with a non-null list; other results
    * except USER_CANCELED show a toast.
    */
   override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
      purchases?.forEach {
         println(it.originalJson)
      }
      if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
         for (purchase in purchases) {
            handlePurchase(purchase)
         }
      } else if (result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
         Toast.makeText(context, "You already own this item", Toast.LENGTH_LONG).show()
      } else if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
         // Nothing to report when the user cancels the purchase flow.
      } else {
         Toast.makeText(context, "Error: Unable to process payment", Toast.LENGTH_LONG).show()
      }
   }

   /**
    * Only PURCHASED purchases are handled; pending ones are ignored here.
    */
   private fun handlePurchase(purchase: Purchase) {
      if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
         when (purchase.sku) {
            "remove_ads" -> {
               // An already acknowledged remove_ads purchase is skipped entirely, so this path
               // does not add it to purchases.
               if (!purchase.isAcknowledged) {
                  val acknowledgePurchaseParams = AcknowledgePurchaseParams
                     .newBuilder()
                     .setPurchaseToken(purchase.purchaseToken)
                  billingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) { result ->
                     if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        this.purchases.add(purchase.sku)
                        // -1 marks the ad-removal purchase, unlike the positive award amounts.
                        onGasPurchased(-1)
                     }
                  }
               }
            } else -> {
               // Every SKU other than remove_ads is consumed so it can be bought again, even one
               // missing from consumable.
               val consumeParams = ConsumeParams.newBuilder()
                  .setPurchaseToken(purchase.purchaseToken)
                  .build()
               billingClient.consumeAsync(consumeParams) { result, _ ->
                  if (result.responseCode == BillingClient.BillingResponseCode.OK && this.consumable.containsKey(purchase.sku)) {
                     val credit = this.consumable[purchase.sku]
                     credit?.let { onGasPurchased(it) }
                  }
               }
            }
         }
      }
   }

   private fun fetchPurchases() {
      // Synchronous query for INAPP purchases, run only after a successful setup.
      val products = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
      for (item: Purchase in products.purchasesList!!) {
         if (item.purchaseState == Purchase.PurchaseState.PURCHASED) {
            this.purchases.add(item.sku)
         }
         println(item.originalJson)
      }
      callback(true)
   }

   /**
    * Linear lookup in the owned list; it returns false for every SKU until fetchPurchases has run.
    */
   fun isPurchased(sku: String): Boolean {
      return this.purchases.contains(sku)
   }

}
