/*
 * Wraps a list of purchase strings, with a shared empty instance.
 */
package selvalix.googleplay.model

data class PurchasesOrNone(
    val purchases: List<String>
) {
    companion object {
        var NONE = PurchasesOrNone(emptyList())
    }

    fun isEmpty(): Boolean {
        return purchases.isEmpty()
    }
}
