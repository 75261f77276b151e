package com.selvevik.android.data

/** A receipt pushed over the realtime feed: [type] for [chatId] up to the
 *  server message id [upToServerId]. */
data class Receipt(val chatId: String, val type: String, val upToServerId: Long)
