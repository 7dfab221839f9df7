/*
 * Exposes the Identity class reference used as a log tag and private logging helpers; the toJson
 * extension declared on Identity throws IllegalStateException whenever it is called.
 */
@file:JvmName("IdentityKt")

package selvalix.common.data.identity

import android.util.Log
import kotlin.reflect.KClass

val identity: KClass<Identity> = Identity::class

/**
 * Its receiver is Identity, not Identity.State, so logging a State keeps using another toJson.
 */
fun Identity.toJson(): String {
    throw IllegalStateException("toJson not supported in this object).")
}


private fun d(text: () -> String) {
    Log.d(identity.java.simpleName, text())
}

private fun i(text: () -> String) {
    Log.i(identity.java.simpleName, text())
}


private fun w(text: () -> String) {
    Log.w(identity.java.simpleName, text())
}

private fun e(text: () -> String) {
    Log.e(identity.java.simpleName, text())
}
