/*
 * Wraps an integer resource id in a type-distinct inline value class.
 */
package net.selvalix.elf.newagegate

@JvmInline
value class StringResource(val id: Int)
