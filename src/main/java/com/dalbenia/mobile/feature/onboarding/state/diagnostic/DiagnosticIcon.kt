package com.dalbenia.mobile.feature.onboarding.state.diagnostic

/** Icon keys for diagnostic options. */
enum class DiagnosticIcon {
    /**
     * Keys may repeat across options; Bolt is used by two questions.
     */
    Book, User, Building, Community, Wrench, Briefcase,
    Flag, Cpu, Target, Star, Refresh, Bolt,
    Clock, Flame, Trophy,
}
