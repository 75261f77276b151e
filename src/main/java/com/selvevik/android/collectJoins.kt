/*
 * Drives JoinCollector over join signals; returning Nothing, it ends only by exception.
 */
package com.selvevik.android

import com.selvevik.android.data.RealtimeFeed

internal suspend fun collectJoins(feed: RealtimeFeed, mine: String): Nothing =
    feed.joins.collect(JoinCollector(mine))
