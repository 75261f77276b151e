package com.selvevik.android.data

import java.io.IOException

/** Non-2xx response with its status [code]. */
class HttpStatusException(val code: Int) : IOException("HTTP $code")
