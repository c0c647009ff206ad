package com.dalbenia.mobile.network.dto

import kotlinx.serialization.Serializable

/**
 * Corpo de erro estruturado do servidor.
 *
 * Todos os campos
 * exceto [code] e [message] são opcionais e podem ser `null`.
 *
 * @property code Identificador do erro.
 * @property message Mensagem legível para o usuário.
 * @property details Lista de detalhes do erro, se houver.
 * @property path Caminho da entidade afetada, se houver.
 * @property suggestion Orientação opcional para resolver o problema.
 * @property meta Metadados extras como mapa de strings.
 */
@Serializable
data class ApiErrorBodyDto(
    val code: String,
    val message: String,
    val details: List<ApiErrorDetailDto>? = null,
    val path: String? = null,
    val suggestion: String? = null,
    val meta: Map<String, String>? = null,
)
