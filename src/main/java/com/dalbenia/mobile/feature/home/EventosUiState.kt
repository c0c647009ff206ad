package com.dalbenia.mobile.feature.home

import com.dalbenia.mobile.domain.model.EventAccess
import com.dalbenia.mobile.domain.model.EventDetail
import com.dalbenia.mobile.domain.model.EventSpeaker

/** Estado da tela Eventos. */
data class EventosUiState(
    val loading: Boolean = true,
    val event: EventDetail = EventDetail.EMPTY,
    val failed: Boolean = false,
    /** Palestrante selecionado (null = nenhum). */
    val selectedPerson: EventSpeaker? = null,
    /** Nome do usuário para o card de identidade do QR. */
    val userName: String = "",
    /** QR do card de identidade aberto. */
    val qrOpen: Boolean = false,
    /** Check-in feito neste evento nesta sessão. */
    val justCheckedIn: Boolean = false,
    // ── Portão de presença: verificar acesso antes de deixar entrar ──
    /** Estado da verificação de acesso. */
    val accessState: AccessState = AccessState.LOADING,
    /** O payload de acesso (papel/role etc.). */
    val access: EventAccess? = null,
    /** Mensagem do último erro de carregar o acesso. */
    val accessError: String? = null,
    /** O scanner de moderador está aberto. */
    val checkinOpen: Boolean = false,
) {
    /** Moderador deste evento? */
    val isModerator: Boolean get() = access?.role == "moderator"

    /** Acesso concedido. */
    val hasAccess: Boolean get() = accessState == AccessState.GRANTED
    /** Acesso negado. */
    val accessDenied: Boolean get() = accessState == AccessState.DENIED
    /** Verificando o acesso. */
    val accessLoading: Boolean get() = accessState == AccessState.LOADING
    /** Falha ao verificar o acesso. */
    val accessFailed: Boolean get() = accessState == AccessState.ERROR
}
