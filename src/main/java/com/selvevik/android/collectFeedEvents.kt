/*
 * Feeds the feed's messages to FeedEventsCollector in the calling scope; returning Nothing, it
 * ends only by exception.
 */
package com.selvevik.android

import com.selvevik.android.data.RealtimeFeed
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.collectFeedEvents(feed: RealtimeFeed, mine: String, accountId: String): Nothing =
    feed.events.collect(FeedEventsCollector(this, mine, accountId))
