/*
 * Username and password pair with value equality from the data class.
 */
package com.dordevia.socodevi.data.api.model

data class UserModel (val username: String, val password: String)
