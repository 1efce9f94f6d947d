/*
 * Maps each user category constant to its lowercase string code, held in userType.
 */
package uk.co.evvilor.app.model

enum class UserTypes(val userType: String) {
  B2C("b2c"),
  EB("eb"),
  B2B("b2b")
}
