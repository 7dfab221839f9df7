/*
 * Implements GooglePlayBillingWrapper: init takes an AppCompatActivity, doPurchase a SKU string,
 * and listenToPurchases returns an RxJava Observable of PurchasesOrNone, alongside freeResources.
 */
package selvalix.googleplay.di

import androidx.appcompat.app.AppCompatActivity

import io.reactivex.Observable

import selvalix.googleplay.model.GooglePlayBillingWrapper
import selvalix.googleplay.model.PurchasesOrNone

class LeanGooglePlayBillingWrapperStub : GooglePlayBillingWrapper
{
    override fun init(activity: AppCompatActivity)
    {
        TODO("not implemented")
    }

    override fun doPurchase(sku: String)
    {
        TODO("not implemented")
    }

    override fun listenToPurchases(): Observable<PurchasesOrNone>
    {
        TODO("not implemented")
    }

    override fun freeResources()
    {
        TODO("not implemented")
    }

    // This is the only suspend member, so callers must invoke it from a coroutine.
    override suspend fun getCurrentlyActiveSubscriptions(): String
    {
        TODO("not implemented")
    }
}
