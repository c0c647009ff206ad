/*
 * Four access flags decoded via kotlinx.serialization; any flag absent from the input decodes as
 * false.
 */
package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class EntitlementsDto(
  val courseAccess: Boolean = false,
  val summitQr: Boolean = false,
  val summitCertificate: Boolean = false,
  val courseCertificate: Boolean = false,
)
