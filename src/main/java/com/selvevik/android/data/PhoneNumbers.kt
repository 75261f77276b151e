package com.selvevik.android.data

/** E.164 normalization for account identifiers. Pure (no Android deps) so it
 *  stays unit testable. */
object PhoneNumbers {
    /** Return `""` when [raw] carries no digits at all. A digit string that is
     *  not a plausible E.164 number still normalizes to `+digits` for display;
     *  call [isValid] before treating it as one. */
    fun normalize(raw: String): String {
        // Cut at the first pause/extension separator so a dial-string suffix
        // is not taken as part of the number.
        val head = raw.trimStart()
        // "+7 900 123 45 67,89" is cut at the comma, giving "+79001234567".
        val stop = head.indexOfFirst { it in ",;pPwWxX" }
        val s = if (stop >= 0) head.substring(0, stop) else head
        // A plus counts only at the start, after leading spaces.
        val plus = s.trimStart().startsWith("+")
        val d = s.filter { it.isDigit() }
        if (d.isEmpty()) return ""
        return when {
            plus -> "+$d"
            // A leading "00" international prefix becomes "+": "0044207…" gives "+44207…".
            d.startsWith("00") -> "+" + d.drop(2)
            // "89001234567" gives "+79001234567", and a bare 10-digit "9001234567" gets the same
            // result below.
            d.length == 11 && d.startsWith("8") -> "+7" + d.drop(1)
            d.length == 11 && d.startsWith("7") -> "+$d"
            d.length == 10 -> "+7$d"
            else -> "+$d"
        }
    }

    /** A number is valid when it normalizes to 11..15 digits. */
    fun isValid(raw: String): Boolean {
        val d = normalize(raw).removePrefix("+")
        // A digitless input normalizes to "", so its length of 0 fails here.
        return d.length in 11..15 && d.all { it.isDigit() }
    }

    /** Readable `+7 (NNN) NNN-NN-NN` for an 11-digit +7 number; anything else
     *  falls back to plain `+digits`. */
    fun display(raw: String): String {
        val d = normalize(raw).removePrefix("+")
        // "+79001234567" becomes "+7 (900) 123-45-67".
        return if (d.length == 11 && d.startsWith("7")) {
            "+7 (${d.substring(1, 4)}) ${d.substring(4, 7)}-${d.substring(7, 9)}-${d.substring(9, 11)}"
        } else {
            if (d.isEmpty()) "" else "+$d"
        }
    }
}
