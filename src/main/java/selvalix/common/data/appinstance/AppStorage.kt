package selvalix.common.data.appinstance

/**
 * Only its class is used, as the log tag of the app-instance storage.
 */
class AppStorage
