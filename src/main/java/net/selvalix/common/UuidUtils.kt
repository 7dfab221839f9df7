/*
 * Turns a UUID into three forms: a hex id built by XORing its two 64-bit halves, a 16-byte array
 * parsed from its 32 hex digits without dashes, and a SQLite blob literal of the form X'…'.
 */
package net.selvalix.common

import java.util.UUID

object UuidUtils {
    fun toUserId(uuid: UUID): String {
        // toHexString treats the value as unsigned and drops leading zeros, so the id can be
        // shorter than 16 characters.
        return java.lang.Long.toHexString(uuid.leastSignificantBits xor uuid.mostSignificantBits);
    }

    fun toByteArray(uuid: UUID): ByteArray {
        return uuid.toString().replace("-".toRegex(), "")
                .hexStringToByteArray()
    }

    /**
     * Each pair of hex digits becomes one byte, with the first digit as the high nibble. A
     * 32-digit UUID string yields 16 bytes.
     */
    private fun String.hexStringToByteArray(): ByteArray {

        val len = this.length
        val data = ByteArray(len / 2)
        var i = 0
        while (i < len) {
            data[i / 2] = ((Character.digit(this[i], 16) shl 4)
                    + Character.digit(this[i + 1], 16)).toByte()
            i += 2
        }
        return data
    }

    @JvmStatic
    fun uuidToSqlLiteString(uuid: UUID) : String {
        return "X'" + uuid.toString().replace("-".toRegex(), "") + "'";
    }
}
