/*
 * Adapts a per-item content-type function into an index-based lookup over items, allowing null
 * types.
 */
package com.selvevik.android

class StartChatScreenTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<@JvmSuppressWildcards Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
