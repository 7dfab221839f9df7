/*
 * Stores a Door.Id in an Intent's data URI and reads it back. The setter writes the enum
 * constant's name as the scheme-specific part of an "akal" URI, and the getter parses it back with
 * valueOf. A missing URI or an unknown name makes the getter throw IllegalStateException.
 */
package net.selvalix.elf.main

import android.content.Intent
import android.net.Uri
import kotlin.jvm.JvmStatic
import net.selvalix.elf.doorsactivity.Door

public object DoorIntentUtils {
    @JvmStatic public fun setDoorIdInIntent(intent : Intent, doorId : Door.Id) {
         intent.data = Uri.fromParts("akal", doorId.name, "");
    }

    @JvmStatic public fun getDoorIdFromIntent(intent : Intent) : Door.Id {
        val data = intent.data;
        check(data != null, {"Unable to get door id from intent: data was null."})
        val ssp = data.schemeSpecificPart
        return try
        {
            Door.Id.valueOf(ssp);
        }
        catch(e : Exception)
        {
            error("Unable to get door id from intent: ssp:'${ssp}'.");
        }
    }
}
