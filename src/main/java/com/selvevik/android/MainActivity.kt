/*
 * Boots the shared app core before any UI is composed, marks the app visible between onStart and
 * onStop, and hands control to RootScreen. RootScreen derives everything from the session tokens:
 * null tokens show the login screen, while a signed-in account gets a feed and a chat-list view
 * model. A saveable Nav value then picks between the list, new-chat and settings panes. An open
 * chat is not a pane but an overlay that slides over the list, owns a view model keyed by chat id,
 * and closes when its back callback runs or on a long enough rightward swipe.
 */
package com.selvevik.android

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import com.selvevik.android.data.ChatRepository
import com.selvevik.android.data.NotifHealth
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/** The launcher: starts the app core and shows [RootScreen]; tracks whether the app is on screen. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setContent, because RootScreen reads AppCore.session, chatApi and
        // store during its first composition.
        AppCore.init(this)
        setContent { MaterialTheme { RootScreen(this) } }
    }

    override fun onStart() {
        super.onStart()
        AppCore.appVisible = true
        // Settings may have changed while the app was away.
        NotifHealth.refresh(this)
    }

    override fun onStop() {
        // The flag is cleared before super.onStop, so it is false for the rest of the stop
        // sequence.
        AppCore.appVisible = false
        super.onStop()
    }
}

/**
 * A Nav is saved as a list whose first element is a tag. A chat also stores chatId and peerPhone,
 * so Nav.Chat("c1", "p") saves as ["chat", "c1", "p"] and restores from it. Any unrecognised tag
 * restores as ChatList.
 */
private val NavSaver = listSaver<Nav, Any>(
    save = {
        when (it) {
            is Nav.Chat -> listOf("chat", it.chatId, it.peerPhone)
            Nav.NewChat -> listOf("new")
            Nav.Settings -> listOf("settings")
            Nav.ChatList -> listOf("list")
        }
    },
    restore = { v ->
        when (v[0]) {
            "chat" -> Nav.Chat(v[1] as String, v[2] as String)
            "new" -> Nav.NewChat
            "settings" -> Nav.Settings
            else -> Nav.ChatList
        }
    },
)

/**
 * This returns early when there is no PowerManager or the app is already exempt, so the system
 * prompt only appears when it can change something. NEW_TASK allows a non-Activity context, and
 * runCatching drops any failure to start the settings screen.
 */
internal fun requestBatteryExemption(context: Context) {
    val pm = context.getSystemService(PowerManager::class.java) ?: return
    if (pm.isIgnoringBatteryOptimizations(context.packageName)) return
    runCatching {
        context.startActivity(
            Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

@Composable
fun RootScreen(context: Context) {
    val session = AppCore.session
    val chatApi = AppCore.chatApi
    val store = AppCore.store
    val tokens by session.tokens.collectAsState()
    // NavSaver lets the current screen, including an open chat's ids, survive activity recreation.
    var nav by rememberSaveable(stateSaver = NavSaver) { mutableStateOf<Nav>(Nav.ChatList) }

    val accountId = tokens?.accountId
    // Realtime feed of the signed-in account, shared by the chat-list and chat view models.
    val feed = remember(accountId) { tokens?.let { AppCore.feedFor(it.accountId) } }

    // Which chat is on screen: null while signed out or outside a chat.
    LaunchedEffect(nav, tokens) { AppCore.visibleChatId = (nav as? Nav.Chat)?.chatId.takeIf { tokens != null } }

    // Chat-list view model, recreated per account and feed and closed when replaced.
    val viewModel = remember(accountId, feed) { tokens?.let { ChatListViewModel(chatApi, feed, store) } }
    // This runs when the key changes or the effect leaves composition, so the previous account's
    // view model is closed once it is replaced.
    DisposableEffect(viewModel) { onDispose { viewModel?.close() } }

    // Once signed in: set up notifications, start the service, ask for the notification
    // permission and for an exemption from battery optimizations.
    if (tokens != null) {
        // The callback ignores whether permission was granted and simply re-reads the notification
        // state.
        val notifPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
            NotifHealth.refresh(context)
        }
        // The effect is keyed by accountId, so the setup runs once per signed-in account rather
        // than on every recomposition.
        LaunchedEffect(accountId) {
            Notifier.ensureChannel(context)
            MessengerService.start(context)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                notifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            requestBatteryExemption(context)
        }
    }

    // 0 = the chat list, 1 = any screen pushed on top of it.
    fun depthOf(screen: Nav): Int = if (screen is Nav.ChatList) 0 else 1

    // Going deeper (or staying at the same depth) animates forward, going back animates backward.
    var prevDepth by remember { mutableStateOf(depthOf(nav)) }
    // prevDepth is updated only after composition, so it still holds the old depth here. From
    // ChatList (0) to Settings (1), 1 >= 0 gives forward; back to ChatList, 0 >= 1 gives backward.
    val forward = depthOf(nav) >= prevDepth
    LaunchedEffect(nav) { prevDepth = depthOf(nav) }
    AnimatedContent(
        targetState = tokens == null,
        transitionSpec = { Motion.fadeThroughEnter togetherWith Motion.fadeThroughExit },
        label = "auth",
    ) { loggedOut ->
        if (loggedOut) {
            LoginScreen(session)
            // Reset back to the list so the next login doesn't land mid-chat.
            LaunchedEffect(Unit) { nav = Nav.ChatList }
        } else {
            // A chat slides in over the list; the other screens switch in place.
            val chat = nav as? Nav.Chat
            // While a chat is open the pane stays ChatList, so the list remains composed
            // underneath the sliding overlay.
            val panes = if (chat != null) Nav.ChatList else nav
            Box(Modifier.fillMaxSize()) {
                // The pane passed in is never Nav.Chat, because panes replaces a chat with
                // ChatList.
                AnimatedScreenSwitcher(panes, forward) { detail ->
                    when (detail) {
                        // Nothing is drawn until the view model exists. The list reloads each time
                        // this branch enters composition, for example on return from another pane.
                        Nav.ChatList -> viewModel?.let { vm ->
                            LaunchedEffect(Unit) { vm.reload() }
                            ChatListScreen(
                                viewModel = vm,
                                onOpenChat = { chatId, peerPhone -> nav = Nav.Chat(chatId, peerPhone) },
                                onNewChat = { nav = Nav.NewChat },
                                onOpenSettings = { nav = Nav.Settings },
                            )
                        }
                        Nav.NewChat -> StartChatScreen(
                            chatApi = chatApi,
                            onOpened = { chatId, peerPhone -> nav = Nav.Chat(chatId, peerPhone) },
                            onBack = { nav = Nav.ChatList },
                        )
                        // nav is reset before logout so that the signed-in branch does not reopen
                        // settings if the user signs in again.
                        Nav.Settings -> SettingsScreen(onBack = { nav = Nav.ChatList }, onLoggedOut = { nav = Nav.ChatList; session.logout() })
                        is Nav.Chat -> Unit // chats are shown in the overlay below
                    }
                }

                // Keeps the last opened chat so it stays on screen while sliding out.
                var shownChat by remember { mutableStateOf<Nav.Chat?>(null) }
                // This is assigned during composition and never set back to null. After a chat
                // closes, the overlay keeps drawing the last chat for the whole exit slide.
                if (chat != null) shownChat = chat
                AnimatedVisibility(
                    visible = chat != null,
                    enter = slideInHorizontally(
                        initialOffsetX = { it },
                        animationSpec = tween(320, easing = Motion.emphasized),
                    ),
                    exit = slideOutHorizontally(
                        targetOffsetX = { it },
                        animationSpec = tween(320, easing = Motion.emphasized),
                    ),
                ) {
                    // shownChat is null only before any chat has been opened in this composition.
                    val c = shownChat ?: return@AnimatedVisibility
                    // Keying on chatId means opening a different chat builds a new repository and
                    // view model. The account id is taken from the current tokens.
                    val chatViewModel = remember(c.chatId) { ChatViewModel(
                        ChatRepository(store, chatApi, c.chatId, "acc:${tokens?.accountId}", c.peerPhone, AppCore.e2ee, AppCore.inbox, AppCore.mediaApi),
                        feed,
                    ) }
                    // Each chat's view model is closed when the chat changes or the overlay
                    // finishes leaving.
                    DisposableEffect(chatViewModel) { onDispose { chatViewModel.close() } }
                    // Showing a chat dismisses its pending notification.
                    LaunchedEffect(c) { Notifier.cancel(context, c.chatId) }
                    // dragX is the overlay's horizontal offset in pixels, and the offset modifier
                    // reads it on every frame.
                    var dragX by remember { mutableStateOf(0f) }
                    val dragScope = rememberCoroutineScope()
                    BoxWithConstraints(Modifier.fillMaxSize()) {
                        val widthPx = constraints.maxWidth.toFloat()
                        // Swiping right past 30% of the width goes back; otherwise the chat springs back.
                        Box(
                            Modifier
                                .fillMaxSize()
                                .offset { IntOffset(dragX.roundToInt(), 0) }
                                .pointerInput(widthPx) {
                                    // total is the drag so far, clamped to 0..width so a leftward
                                    // drag cannot pull the chat past its resting place. With width
                                    // 1000px the threshold is 300: a 350px drag returns to the
                                    // list, while a 200px drag springs back.
                                    var total = 0f
                                    detectHorizontalDragGestures(
                                        onDragStart = { total = 0f },
                                        onDragEnd = {
                                            if (total >= widthPx * 0.3f) nav = Nav.ChatList
                                            else dragScope.launch {
                                                // Each spring frame writes into dragX, so the offset
                                                // modifier follows the animation.
                                                animate(dragX, 0f, animationSpec = spring(stiffness = 400f)) { v, _ -> dragX = v }
                                            }
                                            total = 0f
                                        },
                                        onDragCancel = {
                                            dragScope.launch { animate(dragX, 0f, animationSpec = spring(stiffness = 400f)) { v, _ -> dragX = v } }
                                            total = 0f
                                        },
                                        onHorizontalDrag = { change, dx ->
                                            total = (total + dx).coerceIn(0f, widthPx)
                                            dragX = total
                                            change.consume()
                                        },
                                    )
                                },
                        ) {
                            // The back callback takes the same path as a completed swipe and sets
                            // nav to ChatList.
                            ChatScreen(chatViewModel, c.peerPhone, onBack = { nav = Nav.ChatList })
                        }
                    }
                }
            }
        }
    }
}
