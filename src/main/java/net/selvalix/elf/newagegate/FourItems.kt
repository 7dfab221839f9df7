/*
 * Four ordered slots; next() gives the following slot or null after Item4, and both factories pass
 * the items with all four slots to SafeEnumMap.
 */
package net.selvalix.elf.newagegate

enum class FourItems {

    Item1,
    Item2,
    Item3,
    Item4;

    fun FourItems.next(): FourItems? {
        return values().let { available ->
            available.indexOf(this).let { currentIndex ->
                available.getOrNull(currentIndex + 1)
            }
        }
    }

    companion object {

        fun <T> createSafeEnumMap(vararg items: T) = SafeEnumMap(items.toList(), values())

        fun <T> createSafeEnumMap(items: List<T>) = SafeEnumMap(items, values())
    }
}
