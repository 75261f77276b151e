/*
 * Builds lazy-list item keys by passing each index and its item to key.
 */
package com.selvevik.android

internal class ChatScreenItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
