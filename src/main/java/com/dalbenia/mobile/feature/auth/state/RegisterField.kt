/*
 * Enumerates the four registration fields: names, password and its confirmation.
 */
package com.dalbenia.mobile.feature.auth.state

enum class RegisterField { FirstName, LastName, Password, ConfirmPassword }
