package selvalix.sharedbetweenbuildsourceandproject

/**
 * Server environments used to clearly specify the server urls to use.
 * Written as an own file/class to be used in build.gradle.kts files as source.
 */

enum class ServerEnv(val urls: Urls) {
	DEV(Urls(
			aServerUrl = "https://www.server.example/doesNotExist/dev"
	)),
	PROD(Urls(
			aServerUrl = "https://www.server.example/doesNotExist/prod"
	));

	companion object {
		// do not forget to mark the server environment you want to use
		val CURRENT_SERVER_ENV = PROD
	}

	/**
	 * A data class, so two Urls with equal strings compare equal.
	 */
	data class Urls(
			val aServerUrl: String
	)
}
