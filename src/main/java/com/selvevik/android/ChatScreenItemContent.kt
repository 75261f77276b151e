/*
 * Renders one chat message row in a lazy list. It casts the item at the given index to Message and
 * works out display flags for it. It also builds remembered callbacks that either write into the
 * shared MutableState holders (reply target, flash highlight, media viewer) or call ChatViewModel.
 * The reply-jump callback looks up the quoted message in newestFirst and launches the scroll in
 * uiScope. Everything is then passed to MessageRow.
 */
package com.selvevik.android

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.selvevik.android.db.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import messenger.v1.Media

internal class ChatScreenItemContent(
    private val items: List<Any?>,
    private val viewModel: ChatViewModel,
    private val peerName: String?,
    private val openedAt: Long,
    private val newestFirst: List<Message>,
    private val uiScope: CoroutineScope,
    private val listState: LazyListState,
    private val clipboard: ClipboardManager,
    private val context: Context,
    private val flashId: MutableState<String?>,
    private val uploadProgress: State<Map<String, Float>>,
    private val replyTo: MutableState<Message?>,
    private val viewerMedia: MutableState<Media.MediaContent?>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Every entry in items must be a Message, because any other type makes this cast throw
        // ClassCastException.
        val m = items[index] as Message
        val isMe = m.senderId == viewModel.currentUserId
        // Only the item at index 0 is marked as a day start, and dates are not compared.
        val isDayStart = index == 0
        // Only messages created at or after openedAt animate in: with openedAt 1000, a message at
        // 999 appears without animation.
        val animateNow = m.createdAt >= openedAt
        // The serverId null check stops a message with no serverId from matching when flashId is
        // also null.
        val highlighted = m.serverId != null && m.serverId == flashId.value
        // With no progress entry for this clientMessageId, the progress defaults to 0f.
        val progress = uploadProgress.value[m.clientMessageId] ?: 0f
        val onReply = remember(m) { { replyTo.value = m } }
        val onScroll = remember(newestFirst, uiScope, listState) {
            { sid: String ->
                val revIndex = newestFirst.indexOfFirst { it.serverId == sid }
                // indexOfFirst gives -1 when the quoted message is not in newestFirst, and then
                // nothing scrolls or flashes.
                if (revIndex >= 0) {
                    uiScope.launch { animateToRevIndex(listState, revIndex) }
                    // Setting flashId makes the target row's highlighted check true when it
                    // recomposes.
                    flashId.value = sid
                }
            }
        }
        val onCopy: () -> Unit = remember(clipboard, m) {
            { clipboard.setText(AnnotatedString(m.text)) }
        }
        val onDelete: () -> Unit = remember(viewModel, m) {
            { viewModel.deleteLocal(m) }
        }
        val onViewMedia: (Media.MediaContent) -> Unit = remember {
            { viewerMedia.value = it }
        }
        // The progress callback is passed straight through to loadFullImage, whose bytes or null
        // become the result.
        val onFetchImage: suspend (Media.MediaContent, (Float) -> Unit) -> ByteArray? = remember(viewModel, context) {
            { media, onProg -> viewModel.loadFullImage(context, media, onProg) }
        }
        val onRetry: () -> Unit = remember(viewModel, m, context) {
            { viewModel.retrySend(context, m) }
        }
        MessageRow(
            m = m,
            isMe = isMe,
            isDayStart = isDayStart,
            peerName = peerName,
            currentUserId = viewModel.currentUserId,
            animateIn = animateNow,
            isHighlight = highlighted,
            uploadProgress = progress,
            onReply = onReply,
            onScrollToReply = onScroll,
            onCopy = onCopy,
            onDelete = onDelete,
            onViewMedia = onViewMedia,
            onFetchImage = onFetchImage,
            onRetryUpload = onRetry
        )
    }
}
