/*
 * Declares a file-private enum of four rendering kinds, visible only within this file.
 */
package com.selvevik.android

private enum class RenderKind { PHOTO, VOICE, VIDEO, UNSUPPORTED }
