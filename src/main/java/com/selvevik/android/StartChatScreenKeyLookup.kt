/*
 * Adapts a per-item key function into an index-based lookup over items.
 */
package com.selvevik.android

class StartChatScreenKeyLookup(
    private val key: Function1<Any?, Any>,
    private val items: List<@JvmSuppressWildcards Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
