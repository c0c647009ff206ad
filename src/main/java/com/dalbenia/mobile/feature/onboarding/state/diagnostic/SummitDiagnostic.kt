package com.dalbenia.mobile.feature.onboarding.state.diagnostic

/** Hardcoded diagnostic spec. */
val SUMMIT_DIAGNOSTIC: List<DiagnosticQuestion> = listOf(
    DiagnosticQuestion(
        id = "situacion",
        eyebrow = "Tu situación",
        question = "¿Cuál es tu situación hoy?",
        sub = "Selecciona la opción que mejor te describe.",
        options = listOf(
            DiagnosticOption("estudiante", "Estudiante", "En formación", DiagnosticIcon.Book),
            DiagnosticOption("independiente", "Independiente", "Trabajo por mi cuenta", DiagnosticIcon.User),
            DiagnosticOption("empleado", "Empleado", "En una empresa", DiagnosticIcon.Building),
            DiagnosticOption("lidero", "Lidero un equipo", "Coordino personas", DiagnosticIcon.Community),
            DiagnosticOption("decido", "Decido herramientas", "De mi empresa", DiagnosticIcon.Wrench),
            DiagnosticOption("servicios", "Doy servicios", "A clientes", DiagnosticIcon.Briefcase),
        ),
    ),
    DiagnosticQuestion(
        id = "objetivo",
        eyebrow = "Tu objetivo",
        question = "¿Hacia dónde quieres crecer?",
        sub = "Elige el objetivo que más te mueve hoy.",
        options = listOf(
            DiagnosticOption("liderar", "Liderar producto", "Dirigir equipos", DiagnosticIcon.Flag),
            DiagnosticOption("dominar-ia", "Dominar la IA", "Aplicarla a mi trabajo", DiagnosticIcon.Cpu),
            DiagnosticOption("estrategia", "Estrategia", "Visión de negocio", DiagnosticIcon.Target),
            DiagnosticOption("marca", "Mi marca", "Ser un referente", DiagnosticIcon.Star),
            DiagnosticOption("cambiar", "Cambiar de rumbo", "Empezar algo nuevo", DiagnosticIcon.Refresh),
            DiagnosticOption("emprender", "Emprender", "Crear mi producto", DiagnosticIcon.Bolt),
        ),
    ),
    DiagnosticQuestion(
        id = "ritmo",
        eyebrow = "Tu ritmo",
        question = "¿Cuánto tiempo a la semana?",
        sub = "Ajustamos tu ruta y tus cápsulas a tu ritmo.",
        options = listOf(
            DiagnosticOption("15min", "15 min", "Ligero", DiagnosticIcon.Clock),
            DiagnosticOption("30min", "30 min", "Equilibrado", DiagnosticIcon.Flame),
            DiagnosticOption("1h", "1 hora", "Intensivo", DiagnosticIcon.Bolt),
            DiagnosticOption("2h", "2h o más", "Inmersivo", DiagnosticIcon.Trophy),
        ),
    ),
)
