/*
 * Abstracts billing: init with an activity, purchase by SKU, observe purchases, free resources,
 * and suspend to query subscriptions.
 */
package selvalix.googleplay.model

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Observable

interface GooglePlayBillingWrapper {
    fun init(activity: AppCompatActivity)
    fun doPurchase(sku: String)
    fun listenToPurchases(): Observable<PurchasesOrNone>
    fun freeResources()
    suspend fun getCurrentlyActiveSubscriptions(): String
}
