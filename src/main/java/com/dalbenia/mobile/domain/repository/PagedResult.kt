/*
 * Holds one page of items together with paging counts and flags for neighbouring pages.
 */
package com.dalbenia.mobile.domain.repository

data class PagedResult<T>(
    val items: List<T>,
    val page: Int,
    val limit: Int,
    val totalItems: Int,
    val totalPages: Int,
    val hasNext: Boolean,
    val hasPrevious: Boolean,
)
