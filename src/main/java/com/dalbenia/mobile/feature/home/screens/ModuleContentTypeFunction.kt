package com.dalbenia.mobile.feature.home.screens

import com.dalbenia.mobile.domain.model.SummitModule

/** Tipo de conteúdo dos items: sempre null (sem tipo específico). */
class ModuleContentTypeFunction(
    private val items: List<SummitModule>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Acessa o item apenas para validar o índice.
        items[index]
        // Every valid index yields null, so all modules share one type.
        return null
    }
}
