package com.selvevik.android

import com.selvevik.android.data.RealtimeFeed

/**
 * Suspends while the join flow is collected, running one flush per emission.
 */
internal suspend fun collectJoins(fresh: RealtimeFeed, mine: String): Nothing =
    fresh.joins.collect(JoinCollector(mine))
