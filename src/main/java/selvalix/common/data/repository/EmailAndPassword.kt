/*
 * Holds a mutable email and password pair that can be passed as a Java Serializable value.
 */
package selvalix.common.data.repository

import java.io.Serializable

data class EmailAndPassword(
  var email: String,
  var password: String
) : Serializable
