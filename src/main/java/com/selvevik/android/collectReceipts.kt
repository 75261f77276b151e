package com.selvevik.android

import com.selvevik.android.data.RealtimeFeed

/**
 * Suspends while receipts are collected, and applies them one at a time in arrival order.
 */
internal suspend fun collectReceipts(fresh: RealtimeFeed, mine: String): Nothing =
    fresh.receipts.collect(ReceiptCollector(mine))
