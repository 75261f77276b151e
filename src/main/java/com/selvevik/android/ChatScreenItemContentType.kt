package com.selvevik.android

internal class ChatScreenItemContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Items share a single content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        items[index]
        // Compose accepts null as a content type, so all items share one.
        return null
    }
}
