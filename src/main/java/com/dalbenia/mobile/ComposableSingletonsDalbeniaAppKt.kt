/*
 * Builds the app's root composable. It resolves its dependencies through Koin, lets SplashGate run
 * the session restore, then picks a root destination from the current-user and authenticated flows
 * and cross-fades between the verifying, auth, onboarding and home screens. LaunchedEffects run
 * the side work: logging out when the logged-out flow turns true, restoring and revalidating the
 * session, the expired-session flag, and a per-user queue of reward banners. Home shows that queue
 * one banner at a time. Each dismissal moves currentRewardIndex forward, and state remembered on
 * the user id starts over when the signed-in user changes.
 */
package com.dalbenia.mobile

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalbenia.mobile.common.PlatformAccessibility
import com.dalbenia.mobile.designsystem.components.reward.RewardCelebration
import com.dalbenia.mobile.designsystem.components.reward.RewardIcon
import com.dalbenia.mobile.designsystem.modifier.clearFocusOnTap
import com.dalbenia.mobile.domain.repository.AuthRepository
import com.dalbenia.mobile.domain.repository.GamePreferences
import com.dalbenia.mobile.domain.repository.GamificationRepository
import com.dalbenia.mobile.feature.auth.AuthGraph
import com.dalbenia.mobile.feature.home.HomeGraph
import com.dalbenia.mobile.feature.onboarding.OnboardingGraph
import com.dalbenia.mobile.splash.SplashController
import com.dalbenia.mobile.splash.SplashGate
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Root content of the app: splash gate, root routing between verifying, auth,
 * onboarding and home, reward celebrations and the session-expired notice.
 */
val dalbeniaAppContent: @Composable () -> Unit = {
    val splashController = koinInject<SplashController>()

    val platformAccessibility = koinInject<PlatformAccessibility>()

    val authRepository = koinInject<AuthRepository>()

    val gamificationRepository = koinInject<GamificationRepository>()

    val gamePreferences = koinInject<GamePreferences>()

    SplashGate(
        splashController,
        platformAccessibility,
        { authRepository.restoreSession() },
    ) {
        // The initial values null and false mean the first frames route to Auth until the flows
        // emit.
        val user by authRepository.currentUser.collectAsStateWithLifecycle(null)

        val authenticated by authRepository.isAuthenticated.collectAsStateWithLifecycle(false)

        val scope = rememberCoroutineScope()

        LaunchedEffect(Unit) {
            // Suspends until isUserLoggedOut emits true, then logs out once; keyed on Unit, so the
            // effect never restarts.
            authRepository.isUserLoggedOut().first { it }
            authRepository.logout()
        }

        val sessionRestored = remember { mutableStateOf(false) }

        LaunchedEffect(Unit) {
            // runCatching swallows any restore failure, so the flag is still set and revalidation
            // still runs.
            authRepository.runCatching { restoreSession() }
            sessionRestored.value = true
            revalidateSessionOnStart(authRepository)
        }

        // Set when the held session ends (refresh revoked or missing), cleared a few seconds later.
        val sessionExpired = remember { mutableStateOf(false) }

        LaunchedEffect(Unit) { watchSessionEnd(authRepository, sessionExpired) }

        LaunchedEffect(sessionExpired.value) { clearSessionExpiredAfterDelay(sessionExpired) }

        // Keyed on the flag itself: setting it back to false relaunches this effect, which then
        // skips the branch and ends.
        LaunchedEffect(sessionRestored.value) {
            if (sessionRestored.value) {
                // The flag lasts at most 45 seconds after the restore attempt.
                delay(45_000)
                sessionRestored.value = false
            }
        }

        // Per-user state, reset whenever the signed-in user changes
        val justFinishedOnboarding = remember(user?.id) { mutableStateOf(false) }

        // Set by the onboarding completion callback; the effect keyed on it performs one coin sync
        // per request.
        val rewardSyncPending = remember(user?.id) { mutableStateOf(false) }

        // Items are added by building a new list with +, so each change replaces the state value
        // and triggers recomposition.
        val pendingRewards = remember(user?.id) {
            mutableStateOf(emptyList<RewardBanner>())
        }

        // Position of the banner currently celebrated in pendingRewards; banners below it have
        // been dismissed.
        val currentRewardIndex = remember(user?.id) { mutableStateOf(0) }

        LaunchedEffect(rewardSyncPending.value) {
            if (!rewardSyncPending.value) return@LaunchedEffect
            // Without a user this returns and the flag stays true; the effect only runs again when
            // the flag value changes.
            val u = authRepository.currentUser.first() ?: return@LaunchedEffect
            val batch = gamificationRepository.syncUnseenCoinRewards(u.id)
            rewardSyncPending.value = false
            // Restarting at index 0 and emptying the queue discards anything queued before this
            // sync, so only this batch is shown.
            currentRewardIndex.value = 0
            pendingRewards.value = emptyList()
            // Coins and kinds pair up by index, with "goal_completed" as the fallback kind.
            // Example: coins [10, 20] with kinds ["a"] gives "+10 Monedas" described from "a",
            // then "+20 Monedas" described from "goal_completed".
            batch.coins.forEachIndexed { index, coins ->
                pendingRewards.value =
                    pendingRewards.value +
                    RewardBanner(
                        title = "+$coins Monedas",
                        subtitle =
                            mapRewardKindToDescription(
                                if (index < batch.kinds.size) batch.kinds[index] else "goal_completed",
                            ),
                        icon = com.dalbenia.mobile.designsystem.components.reward.RewardIcon.COIN,
                    )
            }
        }

        LaunchedEffect(user?.id) {
            // Runs again on every user id change and does nothing while signed out.
            val u = user ?: return@LaunchedEffect

            if (u.onboardingCompleted) {
                // Reads the stored flag once instead of observing it.
                val ws = gamePreferences.getWelcomeBannerSeenForUser(u.id).first()

                if (!ws) {
                    pendingRewards.value =
                        pendingRewards.value +
                        RewardBanner(
                            title = "+50 Monedas",
                            subtitle = "Te damos la bienvenida",
                            icon = com.dalbenia.mobile.designsystem.components.reward.RewardIcon.COIN,
                        )
                    // Marked seen as soon as it is queued, so the banner is queued once per user
                    // even if it is never displayed.
                    gamePreferences.markWelcomeBannerSeenForUser(u.id)
                }
            }

            // Runs for every signed-in user, onboarded or not, using the same kind fallback as the
            // sync effect above.
            val batch = gamificationRepository.syncUnseenCoinRewards(u.id)
            batch.coins.forEachIndexed { index, coins ->
                pendingRewards.value =
                    pendingRewards.value +
                    RewardBanner(
                        title = "+$coins Monedas",
                        subtitle =
                            mapRewardKindToDescription(
                                if (index < batch.kinds.size) batch.kinds[index] else "goal_completed",
                            ),
                        icon = com.dalbenia.mobile.designsystem.components.reward.RewardIcon.COIN,
                    )
            }
        }

        LaunchedEffect(user?.id) {
            // The queue itself starts empty for each user (remembered on the user id), so this
            // effect only watches the streak.
            if (user == null) return@LaunchedEffect
            // The stored last-shown value seeds this mutable box, which StreakRewardCollector
            // receives together with the reward queue.
            val lastShown = Ref.IntRef().apply { element = gamePreferences.getLastStreakShown() }
            // collect suspends for as long as the effect lives and is cancelled when the user id
            // changes.
            gamificationRepository.stats.collect(StreakRewardCollector(lastShown, gamePreferences, pendingRewards))
        }

        // Authenticated without a loaded user yet: keep verifying the session.
        val destination =
            when {
                // Example: user null with authenticated true gives Verifying; a user whose
                // onboarding is incomplete gives Onboarding until justFinishedOnboarding is set,
                // and then Home even before the user record updates.
                user == null && authenticated -> Destination.Verifying
                user == null -> Destination.Auth
                user?.onboardingCompleted == false && !justFinishedOnboarding.value -> Destination.Onboarding
                else -> Destination.Home
            }

        Surface(modifier = Modifier.fillMaxSize()) {
            // Children stack in order, so the celebration and the notice below draw over the
            // routed screen.
            Box(
                modifier = Modifier.fillMaxSize().clearFocusOnTap(),
                contentAlignment = Alignment.TopStart,
            ) {
                // Resolved by auth user state and onboarding completion.
                AnimatedContent(
                    targetState = destination,
                    transitionSpec = {
                        (fadeIn(tween(220))) togetherWith fadeOut(tween(220))
                    },
                    label = "root-routing",
                ) { dest ->
                    when (dest) {
                        // Both callbacks launch in the remembered scope, so the calls keep running
                        // after the click handler returns.
                        Destination.Verifying ->
                            SessionVerifying(
                                { scope.launch { authRepository.revalidateSession() } },
                                { scope.launch { authRepository.logout() } },
                            )
                        // No callback work here; leaving Auth depends only on the user and
                        // authenticated flows changing.
                        Destination.Auth -> AuthGraph({})
                        Destination.Onboarding ->
                            OnboardingGraph(
                                { justFinishedOnboarding.value = true },
                                {
                                    // Onboarding ends immediately through the local flag, and the
                                    // second callback also requests a coin reward sync.
                                    justFinishedOnboarding.value = true
                                    rewardSyncPending.value = true
                                },
                            )
                        Destination.Home -> HomeGraph()
                    }
                }
                // Celebrations show only on Home; the queue and index are kept while other
                // destinations are shown.
                if (destination == Destination.Home) {
                    val idx = currentRewardIndex.value
                    val rewards = pendingRewards.value
                    // Once idx reaches the size nothing shows, but banners appended later show,
                    // because idx is not reset.
                    if (idx < rewards.size) {
                        // Keying on the index gives each banner its own composition, so the
                        // celebration's internal state starts fresh per item.
                        key(idx) {
                            val cur = rewards[idx]
                            // The last argument is true only for the first banner in the queue,
                            // and only when it uses the coin icon.
                            RewardCelebration(
                                true,
                                { currentRewardIndex.value = currentRewardIndex.value + 1 },
                                Modifier.fillMaxSize(),
                                cur.title,
                                cur.subtitle,
                                cur.icon,
                                idx == 0 && cur.icon == RewardIcon.COIN,
                            )
                        }
                    }
                }
                // Session-expired notice on the auth screen, after the held session ended.
                if (destination == Destination.Auth && sessionExpired.value) {
                    // Floats at the top centre, inset from the screen edges, using the theme's
                    // error container colours.
                    Surface(
                        modifier =
                            Modifier
                                .align(Alignment.TopCenter)
                                .padding(start = 20.dp, top = 52.dp, end = 20.dp),
                        shape = RoundedCornerShape(16.dp),
                        color = MaterialTheme.colorScheme.errorContainer,
                        contentColor = MaterialTheme.colorScheme.onErrorContainer,
                        shadowElevation = 6.dp,
                    ) {
                        Text(
                            text = "Tu sesión expiró. Inicia sesión de nuevo.",
                            modifier =
                                Modifier.padding(
                                    horizontal = 18.dp,
                                    vertical = 13.dp,
                                ),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        }
    }
}

// Label of the retry button on the session-verifying screen.
val retryButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Reintentar")
}

// Label of the logout button on the session-verifying screen.
val logoutButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Cerrar sesión")
}
