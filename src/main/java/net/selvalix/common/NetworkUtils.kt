/*
 * Checks whether the device currently has a connected active network.
 */
package net.selvalix.common

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    @JvmStatic
    fun isDeviceOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        // A null activeNetworkInfo, meaning no active network, counts as offline.
        return networkInfo != null && networkInfo.isConnected
    }
}
