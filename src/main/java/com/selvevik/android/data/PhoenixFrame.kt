package com.selvevik.android.data

import org.json.JSONArray
import org.json.JSONObject

/** One Phoenix V2 JSON frame (`["join_ref","ref","topic","event",payload]`) —
 *  the wire the realtime feed speaks; pure so its framing is unit-testable
 *  without sockets. */
data class PhoenixFrame(
    val joinRef: String?,
    val ref: String?,
    val topic: String,
    val event: String,
    val payload: JSONObject,
) {
    fun encode(): String = JSONArray().apply {
        // Absent refs are written as JSON null, so every slot stays at the fixed position that
        // decode reads by index.
        put(joinRef ?: JSONObject.NULL)
        put(ref ?: JSONObject.NULL)
        put(topic)
        put(event)
        put(payload)
    }.toString()

    /** True for a `phx_reply` whose payload has `{"status":"ok"}`. */
    val isOkReply: Boolean
        get() = event == "phx_reply" && payload.optString("status") == "ok"

    companion object {
        /** Null on any malformed frame. */
        fun decode(text: String): PhoenixFrame? = try {
            // A missing topic or event, or a non-array text, throws and yields null. A missing or
            // non-object payload becomes an empty object instead.
            val a = JSONArray(text)
            PhoenixFrame(
                joinRef = if (a.isNull(0)) null else a.getString(0),
                ref = if (a.isNull(1)) null else a.getString(1),
                topic = a.getString(2),
                event = a.getString(3),
                payload = a.optJSONObject(4) ?: JSONObject(),
            )
        } catch (e: Throwable) {
            null
        }

        /** The join ref doubles as the frame's ref. */
        fun join(joinRef: String, topic: String): PhoenixFrame =
            PhoenixFrame(joinRef, joinRef, topic, "phx_join", JSONObject())

        /**
         * Heartbeats go to the "phoenix" topic with no join ref, since they belong to no channel.
         */
        fun heartbeat(ref: String): PhoenixFrame =
            PhoenixFrame(null, ref, "phoenix", "heartbeat", JSONObject())
    }
}
