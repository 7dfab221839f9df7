/*
 * Describes a doors collection backed by a file, whose identity rests only on its uuid.
 * fromUriAndName builds one from a URI string and returns null when the string is not valid URI
 * syntax.
 */
package net.selvalix.elf.doorsactivity

import java.io.File
import java.net.URI
import java.net.URISyntaxException
import java.util.UUID

class Doors(val file: File, var label: String)
{
    var id = -1L
    var uuid : UUID? = null         // globally unique ID

    override fun toString() = label

    override fun equals(other: Any?) : Boolean {
        // Only uuid is compared, so two instances whose uuid is null are equal. hashCode returns 0
        // for a null uuid, which keeps it consistent with equals.
        return (other is Doors) && other.uuid == uuid
    }

    override fun hashCode(): Int {
        return uuid.hashCode()
    }

    companion object {
        fun fromUriAndName(uri: String?, name: String, id: Long, uuid: UUID?): Doors? {
            var ret: Doors? = null
            try {
                ret = Doors(File(URI(uri)), name)
                ret.id = id
                ret.uuid = uuid
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }
            return ret
        }
    }
}
