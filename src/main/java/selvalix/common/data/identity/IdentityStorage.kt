/*
 * Loads, saves and clears an Identity.State; loading may return null.
 */
package selvalix.common.data.identity

interface IdentityStorage {
    fun loadStateOrReturnNull(): Identity.State?
    fun save(state: Identity.State)
    fun clear()
}
