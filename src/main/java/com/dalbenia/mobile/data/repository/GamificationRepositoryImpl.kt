/*
 * Keeps a cached player stats value in sync with the server and converts gamification and wallet
 * responses into domain models. Each fetch goes through networkResult, which runs the request off
 * the caller's thread and turns exceptions into AppResult failures. Coins granted locally are held
 * in pendingBonus and added to each refreshed balance, so the shown total does not drop while the
 * server catches up. The intended order is applyReward, then reconcileAfterReward, which polls
 * until the server balance covers the bonus and then clears it.
 */
package com.dalbenia.mobile.data.repository

import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.database.preferences.AppPreferences
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.model.CoinRewardBatch
import com.dalbenia.mobile.domain.model.GameStats
import com.dalbenia.mobile.domain.model.LeaderboardEntry
import com.dalbenia.mobile.domain.model.LedgerEntry
import com.dalbenia.mobile.domain.model.LevelDef
import com.dalbenia.mobile.domain.model.RewardAmount
import com.dalbenia.mobile.domain.model.Season
import com.dalbenia.mobile.domain.model.SeasonStanding
import com.dalbenia.mobile.domain.model.WalletMovement
import com.dalbenia.mobile.domain.repository.GamificationRepository
import com.dalbenia.mobile.network.NetworkException
import com.dalbenia.mobile.network.api.GamificationApi
import com.dalbenia.mobile.network.api.WalletApi
import com.dalbenia.mobile.network.dto.GamificationMeDto
import com.dalbenia.mobile.network.dto.LeaderboardEntryDto
import com.dalbenia.mobile.network.dto.LedgerEntryDto
import com.dalbenia.mobile.network.dto.LevelDto
import com.dalbenia.mobile.network.dto.RewardRuleDto
import com.dalbenia.mobile.network.dto.SeasonDto
import com.dalbenia.mobile.network.dto.SeasonStandingDto
import com.dalbenia.mobile.network.dto.StatementEntryDto

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class GamificationRepositoryImpl(
    internal val api: GamificationApi,
    internal val walletApi: WalletApi,
    private val prefs: AppPreferences,
) : GamificationRepository {

    /**
     * Starts as null, so observers see no stats until the first successful refresh or reconcile.
     */
    private val _stats = MutableStateFlow<GameStats?>(null)
    override val stats: StateFlow<GameStats?> = _stats.asStateFlow()

    /**
     * On failure the cached stats stay as they were; the result is returned either way.
     */
    override suspend fun refreshStats(): AppResult<GameStats, AppError> {
        val result = fetchMe()
        if (result is AppResult.Success) {
            val s = result.data
            // Example: the server reports 100 coins and pendingBonus is 20, so the cache shows
            // 120.
            _stats.value = s.copy(coinBalance = s.coinBalance + pendingBonus)
        }
        return result
    }

    /**
     * Updates the cache at once, without a network call.
     */
    override fun applyReward(coins: Int) {
        pendingBonus += coins
        // If no stats are cached yet, only pendingBonus grows, and the next refresh adds it.
        _stats.update { it?.copy(coinBalance = it.coinBalance + coins) }
    }

    override suspend fun reconcileAfterReward(baselineCoins: Int) {
        // Example: baseline 100 with pendingBonus 25 gives a target of 125.
        val target = baselineCoins + pendingBonus
        // Polls 6 times, 2 s apart, so it gives up after about 12 s. If the target is never
        // reached, pendingBonus is cleared so later refreshes show the server value as it is.
        repeat(RECONCILE_ATTEMPTS) {
            delay(RECONCILE_INTERVAL_MS)
            val fresh = fetchMe()
            // The balance may exceed the target, for example when other coins also arrived. Failed
            // fetches just count as one used attempt.
            if (fresh is AppResult.Success && fresh.data.coinBalance >= target) {
                pendingBonus = 0
                // The server value replaces the cache directly, because it already includes the
                // granted coins.
                _stats.value = fresh.data
                return
            }
        }
        pendingBonus = 0
    }

    /**
     * Coins granted on this device that the server balance may not show yet. Every refresh adds
     * them on top, and reconcile clears them once it finishes.
     */
    private var pendingBonus: Int = 0

    override suspend fun syncUnseenCoinRewards(userId: String): CoinRewardBatch {
        // A failed fetch is treated as an empty list, so the batch comes back empty and nothing is
        // marked as seen.
        val movements = (fetchWalletMovements() as? AppResult.Success)?.data.orEmpty()
        val seen = prefs.getSeenCoinRewards(userId)
        // Oldest first, so the banners follow the order in which the coins were earned.
        val unseen = movements.filter { it.type == "reward" && it.signedAmount > 0 && it.id !in seen }.reversed()
        // Ids are stored before the batch is returned, so the same rewards are not returned again
        // by a later call.
        if (unseen.isNotEmpty()) prefs.addSeenCoinRewards(userId, unseen.map { it.id }.toSet())
        // Both lists share one order, so coins[i] and kinds[i] describe the same movement.
        return CoinRewardBatch(coins = unseen.map { it.amount.toInt() }, kinds = unseen.map { it.reference })
    }

    /**
     * The public fetchers all follow one pattern, delegating to a helper wrapped in networkResult.
     */
    override suspend fun fetchMe(): AppResult<GameStats, AppError> = networkResult {
        fetchMeResult()
    }

    override suspend fun fetchRewards(): AppResult<List<RewardAmount>, AppError> = networkResult {
        fetchRewardsResult()
    }

    override suspend fun fetchLevels(): AppResult<List<LevelDef>, AppError> = networkResult {
        fetchLevelsResult()
    }

    override suspend fun fetchLeaderboard(
        meUserId: String?,
        limit: Int,
    ): AppResult<List<LeaderboardEntry>, AppError> =
        networkResult {
            fetchLeaderboardResult(limit, meUserId)
        }

    override suspend fun fetchCurrentSeason(): AppResult<Season?, AppError> =
        networkResult { fetchCurrentSeasonResult() }

    override suspend fun fetchSeasonLeaderboard(
        meUserId: String?,
        limit: Int,
    ): AppResult<List<SeasonStanding>, AppError> =
        networkResult {
            fetchSeasonLeaderboardNetworkResult(limit, meUserId)
        }

    override suspend fun fetchLedger(limit: Int): AppResult<List<LedgerEntry>, AppError> =
        networkResult {
            fetchLedgerResult(limit)
        }

    override suspend fun fetchWalletMovements(limit: Int): AppResult<List<WalletMovement>, AppError> =
        networkResult {
            fetchWalletMovementsNetworkResult(limit)
        }

    /** Runs [block] on [Dispatchers.Default] and maps thrown errors to [AppError]; cancellation is rethrown. */
    private suspend inline fun <T> networkResult(crossinline block: suspend () -> T): AppResult<T, AppError> =
        try {
            // The block runs on Dispatchers.Default; the caller resumes on its own dispatcher with
            // the result.
            AppResult.Success(withContext(Dispatchers.Default) { block() })
        } catch (e: NetworkException) {
            // NetworkException already carries an AppError, so that error is passed on unchanged.
            AppResult.Failure(e.error)
        } catch (e: CancellationException) {
            // Cancellation must propagate so that structured concurrency can stop the coroutine,
            // and it is not reported as a failure.
            throw e
        } catch (e: Throwable) {
            // Falls back to the class name, then to a fixed text, when the exception has no
            // message.
            val message = e.message ?: e::class.simpleName ?: "Unknown error"
            // Heuristic: connectivity problems are recognised by message or exception class name.
            val isNetwork = message.contains("timeout", ignoreCase = true) ||
                message.contains("network", ignoreCase = true) ||
                message.contains("connect", ignoreCase = true) ||
                e::class.simpleName?.contains("Network", ignoreCase = true) == true ||
                e::class.simpleName?.contains("Socket", ignoreCase = true) == true ||
                e::class.simpleName?.contains("IO") == true
            if (isNetwork) {
                AppResult.Failure(AppError.Network(message, e))
            } else {
                AppResult.Failure(AppError.Unknown(message, e))
            }
        }

    /**
     * The balance is passed in separately rather than read from the DTO. Long.toInt keeps only the
     * low 32 bits, so values outside the Int range wrap.
     */
    internal fun GamificationMeDto.toDomain(coinBalance: Long) = GameStats(
        level = level,
        levelTitle = levelTitle,
        nextLevelTitle = nextLevelTitle,
        totalXp = totalXp,
        xpIntoLevel = xpIntoLevel.toInt(),
        xpToNextLevel = xpToNextLevel.toInt(),
        levelProgress = levelProgress.toFloat(),
        prestige = prestige,
        coinBalance = coinBalance.toInt(),
        currentStreak = currentStreak,
        longestStreak = longestStreak,
        seasonXp = seasonXp.toInt(),
        league = league,
    )

    /**
     * A field-for-field copy into the domain model.
     */
    internal fun RewardRuleDto.toDomain() = RewardAmount(
        eventType = eventType,
        coins = coins,
        xp = xp,
        active = active,
    )

    /**
     * Both XP counts are narrowed to Int.
     */
    internal fun LevelDto.toDomain() = LevelDef(
        level = level,
        xpToNext = xpToNext.toInt(),
        xpRequired = xpRequired.toInt(),
        title = title,
    )

    /**
     * isYou is true only for a non-empty id equal to meUserId. A null meUserId never matches, and
     * an empty id never matches even when meUserId is also empty.
     */
    internal fun LeaderboardEntryDto.toDomain(meUserId: String?) = LeaderboardEntry(
        rank = rank,
        userId = userId,
        name = displayName,
        avatarUrl = avatarUrl,
        level = level,
        prestige = prestige,
        totalXp = totalXp,
        league = league,
        currentStreak = currentStreak,
        isYou = userId.isNotEmpty() && userId == meUserId,
    )

    /**
     * Uses the same isYou rule as the all-time leaderboard entries.
     */
    internal fun SeasonStandingDto.toDomain(meUserId: String?) = SeasonStanding(
        rank = rank,
        userId = userId,
        name = displayName,
        avatarUrl = avatarUrl,
        seasonXp = seasonXp,
        league = league,
        isYou = userId.isNotEmpty() && userId == meUserId,
    )

    /**
     * A direct field copy; the nullable season case is handled by fetchCurrentSeason's result
     * type.
     */
    internal fun SeasonDto.toDomain() = Season(id = id, name = name, endsAt = endsAt, active = active)

    /**
     * A field-for-field copy of an XP ledger row.
     */
    internal fun LedgerEntryDto.toDomain() = LedgerEntry(
        id = id,
        eventType = eventType,
        xpDelta = xpDelta,
        multiplier = multiplier,
        createdAt = createdAt,
    )

    /**
     * Keeps type and reference as strings; syncUnseenCoinRewards filters on type and uses
     * reference as the reward kind.
     */
    internal fun StatementEntryDto.toDomain() = WalletMovement(
        id = id,
        direction = direction,
        amount = amount,
        type = type,
        reference = reference,
        createdAt = createdAt,
    )

    /**
     * Together these allow about 12 seconds of waiting in reconcileAfterReward, and they also
     * bound how long pendingBonus can last.
     */
    private companion object {
        const val RECONCILE_ATTEMPTS = 6
        const val RECONCILE_INTERVAL_MS = 2_000L
    }
}
