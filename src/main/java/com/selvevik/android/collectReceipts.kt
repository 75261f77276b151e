/*
 * Drives ReceiptCollector over the feed's receipts, ending only by exception or cancellation.
 */
package com.selvevik.android

import com.selvevik.android.data.RealtimeFeed

internal suspend fun collectReceipts(feed: RealtimeFeed, mine: String): Nothing =
    feed.receipts.collect(ReceiptCollector(mine))
