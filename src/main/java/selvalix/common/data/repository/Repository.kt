/*
 * A singleton repository, built through injection from a context, an identity and an HTTP client,
 * that offers a home screen query returning a string.
 */
package selvalix.common.data.repository

import android.content.Context

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.OkHttpClient

import selvalix.common.data.identity.Identity

@Singleton
class Repository
@Inject
constructor(
  context: Context,
  val identity: Identity,
  private val okHttpClient: OkHttpClient,
  ) {

  fun queryHomeScreen(): String = TODO("implement query home screen")
}
