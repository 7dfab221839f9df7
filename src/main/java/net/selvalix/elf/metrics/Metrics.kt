/*
 * Declares an empty Metrics interface with no members for types to implement.
 */
package net.selvalix.elf.metrics

interface Metrics
