package com.dalbenia.mobile.domain.repository

import com.dalbenia.mobile.domain.model.CoinRewardBatch
import com.dalbenia.mobile.common.AppResult
import com.dalbenia.mobile.domain.error.AppError
import com.dalbenia.mobile.domain.model.GameStats
import com.dalbenia.mobile.domain.model.LeaderboardEntry
import com.dalbenia.mobile.domain.model.LedgerEntry
import com.dalbenia.mobile.domain.model.LevelDef
import com.dalbenia.mobile.domain.model.RewardAmount
import com.dalbenia.mobile.domain.model.Season
import com.dalbenia.mobile.domain.model.SeasonStanding
import com.dalbenia.mobile.domain.model.WalletMovement
import kotlinx.coroutines.flow.StateFlow

/**
 * stats is a StateFlow, so collectors always get a current value.
 */
interface GamificationRepository {
    /** Stats actuales del usuario. */
    val stats: StateFlow<GameStats?>

    suspend fun fetchLevels(): AppResult<List<LevelDef>, AppError>
    suspend fun fetchRewards(): AppResult<List<RewardAmount>, AppError>
    /**
     * Ledger and wallet movements default to 30 entries; both leaderboards default to 20.
     */
    suspend fun fetchLedger(limit: Int = 30): AppResult<List<LedgerEntry>, AppError>
    suspend fun fetchWalletMovements(limit: Int = 30): AppResult<List<WalletMovement>, AppError>
    /**
     * meUserId is nullable, so the leaderboard can be fetched without a user.
     */
    suspend fun fetchLeaderboard(meUserId: String?, limit: Int = 20): AppResult<List<LeaderboardEntry>, AppError>

    /**
     * Season is nullable, so a success can still carry no current season.
     */
    suspend fun fetchCurrentSeason(): AppResult<Season?, AppError>
    suspend fun fetchSeasonLeaderboard(meUserId: String?, limit: Int = 20): AppResult<List<SeasonStanding>, AppError>

    suspend fun fetchMe(): AppResult<GameStats, AppError>

    /** Vuelve a pedir las stats del usuario. */
    suspend fun refreshStats(): AppResult<GameStats, AppError>

    /** Aplica en local un saldo de monedas recibido tras una recompensa. */
    fun applyReward(coins: Int)

    /** Refresca las stats tras una recompensa, partiendo del saldo previo [baselineCoins]. */
    suspend fun reconcileAfterReward(baselineCoins: Int)

    /** The coin rewards credited to [userId] that were not celebrated yet, marked seen as they are returned. */
    suspend fun syncUnseenCoinRewards(userId: String): CoinRewardBatch
}
