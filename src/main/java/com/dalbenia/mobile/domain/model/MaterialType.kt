/*
 * Fixed set of four categories that LessonMaterial.type can hold.
 */
package com.dalbenia.mobile.domain.model

enum class MaterialType { Resource, Template, Guide, Unknown }
