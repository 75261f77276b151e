package com.selvevik.android

import com.selvevik.android.data.RealtimeFeed
import kotlinx.coroutines.CoroutineScope

/**
 * Suspends while the event flow is collected, and hands the caller's scope to the collector.
 */
internal suspend fun CoroutineScope.collectFeedEvents(fresh: RealtimeFeed, mine: String, accountId: String): Nothing =
    fresh.events.collect(FeedEventsCollector(this, mine, accountId))
