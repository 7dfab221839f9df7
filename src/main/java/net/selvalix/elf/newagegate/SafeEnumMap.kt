/*
 * Assigns one item to every constant of an enum, pairing list items with constants in declaration
 * order, and rejects lists whose length differs. map() transforms values but keeps the keys, and
 * lookups throw instead of returning null.
 */
package net.selvalix.elf.newagegate

class SafeEnumMap<K : Enum<K>, T>(
    items: List<T>,
    private val enumValues: Array<K>
) {
    companion object {
        inline fun <reified K : Enum<K>, T> create(items: List<T>): SafeEnumMap<K, T> {
            return SafeEnumMap(items, enumValues = enumValues<K>())
        }
    }

    private val map : MutableMap<K, T> = createTheMap(items)

    private fun createTheMap(items: List<T>): MutableMap<K, T> {
        val map = mutableMapOf<K, T>()
        // Without this check a short list would throw from iterator.next() mid-build, and a long
        // one would silently drop its extra items.
        if (items.size != enumValues.size) {
            error("Unexpected size: '${items.size}'. Should be 4.")
        }
        items.iterator().also { iterator ->
            enumValues.forEach { key ->
                map[key] = iterator.next()
            }
        }
        return map
    }

    operator fun get(key: K): T {
        return map[key] ?: error("No item found for key '${key}'.")
    }

    operator fun set(key: K, value: T) {
        map[key] = value
    }

    fun forEachIndexed(function: (K, T) -> Unit) {
        map.forEach { function(it.key, it.value) }
    }

    fun <U> map(action: (T) -> U): SafeEnumMap<K, U> {
        // The values come back in key insertion order, so the rebuilt map pairs each result with
        // its original key.
        val destination = ArrayList<U>(map.values.size)
        for (item in map.values) {
            destination.add(action(item))
        }
        return SafeEnumMap(destination, enumValues)
    }

    val values: List<T>
        get() = map.values.toList()

    val keys: List<K>
        get() = enumValues.toList()

    val size: Int
        get() = enumValues.size
}
