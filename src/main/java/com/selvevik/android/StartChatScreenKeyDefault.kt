package com.selvevik.android

// Default content type for lazy list items: none.
object StartChatScreenKeyDefault : Function1<Any?, Nothing?> {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
