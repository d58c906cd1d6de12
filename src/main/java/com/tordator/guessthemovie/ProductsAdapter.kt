/*
 * Shows a list of billing SkuDetails in a RecyclerView, one product_item row each with its title
 * and price. The buy-button listener is set once per holder in onCreateViewHolder, not on every
 * bind. At click time it reports the SkuDetails at the holder's current position to
 * onProductClicked.
 */
package com.tordator.guessthemovie

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails

class ProductsAdapter(
   private val list: List<SkuDetails>,
   private val onProductClicked:
                        (skuDetails: SkuDetails) -> Unit
) :
   RecyclerView.Adapter<ProductsAdapter.ViewHolder>() {


   override fun onCreateViewHolder(parent: ViewGroup,
                                   viewType: Int): ViewHolder {
      val view = LayoutInflater.from(parent.context)
         .inflate(R.layout.product_item, parent,
            false) as LinearLayout

      val holder = ViewHolder(view)

      //on buy button clicked
      view.findViewById<Button>(R.id.buy_btn).setOnClickListener {
         // Reads adapterPosition when the click happens, not a captured bind position, so a
         // recycled holder reports the item it now shows.
         onProductClicked(list[holder.adapterPosition])
      }

      return holder
   }

   /**
    * nested class to hold a reference to each item of RecyclerView
    */
   class ViewHolder(val linearLayout: LinearLayout) :
      RecyclerView.ViewHolder(linearLayout)


   override fun onBindViewHolder(holder: ViewHolder,
                                 position: Int) {
      /**
       * Shows only the title text before its first '(': a title "100 Awards (App)" is shown as
       * "100 Awards " with its trailing space.
       */
      holder.linearLayout.findViewById<TextView>(R.id.title).text =
         list[position].title.substring(0,
            list[position].title.indexOf('('))
      holder.linearLayout.findViewById<Button>(R.id.buy_btn).text =
         list[position].price
   }

   override fun getItemCount(): Int {
      return list.size
   }

}
