package com.dalbenia.mobile.feature.home.screens

import com.dalbenia.mobile.domain.model.SummitModule

/** Key de cada item: delega a `key` com o índice e o módulo correspondente. */
class ModuleKeyFunction(
    private val key: (Int, SummitModule) -> Any,
    private val items: List<SummitModule>,
) : Function1<Int, Any> {
    /**
     * An index outside items throws IndexOutOfBoundsException before key is called.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
