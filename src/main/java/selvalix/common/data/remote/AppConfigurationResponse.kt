/*
 * Nested data classes model a configuration response. It holds one app configuration for each of
 * four platform variants, and each configuration carries a maintenance status made of a flag and
 * alert text.
 */
package selvalix.common.data.remote

data class AppConfigurationResponse(
  val configuration: ProjectConfiguration,
) {
  data class ProjectConfiguration(
    val android: AppConfiguration,
    val androidtv: AppConfiguration,
    val fire: AppConfiguration,
    val firetv: AppConfiguration,
  ) {
    data class AppConfiguration(
      val maintenance_status: MaintenanceStatus,
    ) {
      /**
       * All three fields are non-nullable, so a status can only be built with every value
       * supplied.
       */
      data class MaintenanceStatus(
        // TODO check if they are optional.
        val maintenance_mode_enabled: Boolean,
        val alert_title: String,
        val alert_message: String,
      )
    }
  }
}
