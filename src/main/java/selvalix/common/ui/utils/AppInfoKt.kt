/*
 * Renders an AppInfo as a fixed list of labeled lines. The lines go either one at a time to a
 * caller-supplied sink or joined with newlines into one string.
 */
@file:JvmName("AppInfoKt")

package selvalix.common.ui.utils

fun AppInfo.print(via: (String) -> Unit) {
    buildOutputLines(appInfo = this).forEach {
        via.invoke(it)
    }
}

fun AppInfo.formatAsAFewLinesOfText():String {

    return buildOutputLines(appInfo = this).joinToString(separator = "\n")
}


/**
 * Both public functions build from this one list, so their outputs hold the same lines in the same
 * order.
 */
private fun buildOutputLines(appInfo: AppInfo):List<String> {

    val lines = mutableListOf<String>()
    lines.add("App Version Name: ${appInfo.versionName}")
    lines.add("App Package Name: ${appInfo.packageName}")


    lines.add("-------------------------")
    lines.add("Android: ${appInfo.androidOsVersion}")


    lines.add("-------------------------")
    lines.add("Current Server Environment: " + appInfo.serverEnv.toString())

    lines.add("-------------------------")
    lines.add("-------------------------")

    lines.add("ADS:")
    lines.add("-------------------------")

    return lines
}
