package com.selvevik.android

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.selvevik.android.data.AndroidKeystoreKeyProvider
import com.selvevik.android.data.ChatRepository
import com.selvevik.android.data.Contacts
import com.selvevik.android.data.DeviceContact
import com.selvevik.android.data.E2EE
import com.selvevik.android.data.EncryptedPrefsTokenStore
import com.selvevik.android.data.HttpAuthApi
import com.selvevik.android.data.HttpChatApi
import com.selvevik.android.data.KeyApi
import com.selvevik.android.data.MediaApi
import com.selvevik.android.data.MessageInbox
import com.selvevik.android.data.MessageStore
import com.selvevik.android.data.OutboxAction
import com.selvevik.android.data.PhoneNumbers
import com.selvevik.android.data.RealtimeFeed
import com.selvevik.android.data.SessionManager
import com.selvevik.android.data.Updates
import com.selvevik.android.data.routeOutbox
import com.selvevik.android.db.Message
import com.selvevik.android.db.MessengerDb
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import messenger.v1.Media
import messenger.v1.Messenger

// Process-scoped app core: created once per process by [init] and shared by
// the service and every screen, so they all use the same RealtimeFeed.
object AppCore {
    lateinit var serverUrl: String
        private set
    lateinit var store: MessageStore
        private set
    lateinit var session: SessionManager
        private set
    lateinit var chatApi: HttpChatApi
        private set
    lateinit var e2ee: E2EE
        private set
    lateinit var inbox: MessageInbox
        private set
    lateinit var mediaApi: MediaApi
        private set
    lateinit var mediaPlayback: MediaPlaybackController
        private set
    @Volatile var feed: RealtimeFeed? = null
        private set
    private var feedAccountId: String? = null
    @Volatile private var keysPublishedFor: String? = null
    @Volatile var appVisible: Boolean = false
    @Volatile var visibleChatId: String? = null

    internal val _ingested = MutableSharedFlow<Message>(extraBufferCapacity = 64)
    val ingested: SharedFlow<Message> = _ingested.asSharedFlow()

    // Application-lifetime scope for the feed loops and the outbox ticker.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Separate scope used by [pokeOutbox] for outbox flushes.
    val uploadScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var initialized = false

    @Synchronized
    fun init(context: Context) {
        // Together with @Synchronized, this makes init run only once, even when the service and a
        // screen both call it.
        if (initialized) return
        initialized = true
        val appContext = context.applicationContext
        this.appContext = appContext
        mediaPlayback = MediaPlaybackController(appContext)

        serverUrl = ServerConfig.get(appContext)
        val driver = AndroidSqliteDriver(
            MessengerDb.Schema,
            appContext,
            "messenger.db",
        )
        val db = MessengerDb(driver)
        store = MessageStore(db)

        val authApi = HttpAuthApi(serverUrl)
        val tokenStore = EncryptedPrefsTokenStore(appContext)
        val keyProvider = AndroidKeystoreKeyProvider()
        session = SessionManager(
            api = authApi,
            store = tokenStore,
            keyProvider = keyProvider,
            deviceName = "Android",
        )

        // The token is read on each request, so a refreshed token is used without building a new
        // client.
        chatApi = HttpChatApi(serverUrl, { accessToken() }, { it?.let { t -> refreshToken(t) } })
        val keyApi = KeyApi(serverUrl, { accessToken() }, { it?.let { t -> refreshToken(t) } })
        val ratchetPrefs = appContext.getSharedPreferences("e2ee", Context.MODE_PRIVATE)
        e2ee = E2EE(
            messengerDb = db,
            keyApi = keyApi,
            prefs = ratchetPrefs,
        )
        inbox = MessageInbox(store, e2ee) { session.tokens.value?.accountId }

        mediaApi = MediaApi(serverUrl, { accessToken() }, { it?.let { t -> refreshToken(t) } })

        // Follow the signed-in account: run its feed, or tear it down on sign-out.
        scope.launch {
            session.tokens.collect { tokens ->
                if (tokens != null) {
                    feedFor(tokens.accountId)
                    // Publishes this device's keys once per account so peers can start encrypted
                    // sessions; a failure must not stop the token collector and is retried with the
                    // next token.
                    if (tokens.accountId != keysPublishedFor && runCatching { e2ee.ensureRegistered() }.isSuccess) {
                        keysPublishedFor = tokens.accountId
                    }
                    // startService can throw when the app is in the background, and that must not
                    // stop the token collector.
                    runCatching { appContext.startService(Intent(appContext, MessengerService::class.java)) }
                } else {
                    // A null token means signed out, so the feed and the service are stopped.
                    shutdownFeed()
                }
            }
        }

        // Load contacts if already granted, for NEW CHAT name lookup.
        refreshContacts()

        Updates.check(appContext, serverUrl)

        // Track network state for the sync-failed banner.
        val connManager = context.getSystemService(ConnectivityManager::class.java)
        // Until this line runs, networkUp stays at its default of true.
        _networkUp.value = connManager?.activeNetwork != null
        // The callback also retries the outbox when the network returns.
        connManager?.registerDefaultNetworkCallback(NetworkStateCallback(connManager))
    }

    /** On-demand update check. */
    fun checkForUpdates() {
        val ctx = appContext ?: return
        Updates.check(ctx, serverUrl)
    }

    /** Fetches the bytes of a media attachment on the IO dispatcher. */
    suspend fun loadMediaBytes(
        media: Media.MediaContent,
    ): ByteArray = withContext(Dispatchers.IO) { mediaApi.download(media.objectKey, media.blobSize) }

    // Device contacts, loaded by [refreshContacts].
    internal val _contacts = MutableStateFlow<List<DeviceContact>>(emptyList())
    val contacts: StateFlow<List<DeviceContact>> = _contacts.asStateFlow()

    // Current network availability, tracked via ConnectivityManager in [init].
    internal val _networkUp = MutableStateFlow(true)
    val networkUp: StateFlow<Boolean> = _networkUp.asStateFlow()

    internal var appContext: Context? = null
    private val accessToken = AccessTokenCheck()
    private val refreshToken = TokenRefresher()
    private val outboxMutex = Mutex()
    @Volatile private var outboxDirty = false
    private var notifJob: Job? = null
    private var receiptJob: Job? = null
    private var outboxJob: Job? = null
    private var tickerJob: Job? = null
    @Volatile private var tickerBackoffStep = 0

    @Volatile internal var namesByPhone: Map<String, String> = emptyMap()

    // chatId -> peer phone, filled from the chat list.
    private val peerPhones = ConcurrentHashMap<String, String>()

    fun nameFor(phone: String): String? = namesByPhone[PhoneNumbers.normalize(phone)]

    fun refreshContacts() {
        val ctx = appContext ?: return
        scope.launch {
            val list = if (Contacts.granted(ctx)) Contacts.load(ctx) else emptyList()
            // Keys are normalized the same way as in nameFor, so a number written in a different
            // format still finds the name.
            namesByPhone = list.associate { PhoneNumbers.normalize(it.phone) to it.name }
            _contacts.value = list
        }
    }

    /** Loads contacts if access is granted and none are loaded yet. */
    fun refreshContactsIfNeeded() {
        val ctx = appContext ?: return
        // Nothing is loaded without permission, or when contacts are already loaded.
        if (!Contacts.granted(ctx) || _contacts.value.isNotEmpty()) return
        refreshContacts()
    }

    /**
     * Returns the realtime feed for [accountId], replacing the current feed
     * and its loops when the account changes.
     */
    @Synchronized
    fun feedFor(accountId: String): RealtimeFeed {
        val existing = feed
        // Calling this again for the same account reuses the running feed; a different account
        // replaces it.
        if (existing != null && feedAccountId == accountId) {
            return existing
        }
        feed?.close()
        // The old collectors are cancelled so they stop reading from the feed that was just
        // closed.
        notifJob?.cancel(); receiptJob?.cancel (); outboxJob?.cancel ()
        val f = RealtimeFeed(serverUrl, accountId) { accessToken() }
        feed = f
        feedAccountId = accountId
        f.start()
        // This must run after feedAccountId is set, because pokeOutbox reads it to build the
        // account tag.
        pokeOutbox()

        val accountTag = "acc:$accountId"
        // Stores each message, marks it delivered, emits it on [ingested] and notifies.
        notifJob = scope.launch { collectFeedEvents(f, accountTag, accountId) }
        receiptJob = scope.launch { collectReceipts(f, accountTag) }
        outboxJob = scope.launch {
            // Every reconnect retries the outbox.
            f.connected.collect { up -> if (up) flushGuarded(accountTag) }
        }
        return f
    }

    fun pokeOutbox() {
        val accountId = feedAccountId ?: return
        val accountTag = "acc:$accountId"
        uploadScope.launch { flushGuarded(accountTag) }
    }

    /** Single-writer flush: never runs two pending-send passes at once. A call that
     *  arrives mid-flush is recorded as "dirty" and processed right after. */
    internal suspend fun flushGuarded(mine: String) {
        // tryLock never waits: if a flush is already running, this call only marks the outbox
        // dirty and returns, so the running flush loops once more to pick up the new sends.
        if (!outboxMutex.tryLock()) { outboxDirty = true; return }
        try {
            // The dirty flag is cleared before each pass, so a call that arrives during that pass
            // forces one more.
            do { outboxDirty = false; flushOutbox(mine) } while (outboxDirty)
        } finally { outboxMutex.unlock() }
        // A call that marked the outbox dirty after the last check, while the lock was still held,
        // is flushed now rather than left for the ticker.
        if (outboxDirty) return flushGuarded(mine)
        // The ticker is set up after the mutex is released, so its own flushGuarded call can take
        // the lock.
        scheduleTickerIfPending(mine)
    }

    @Synchronized
    private fun scheduleTickerIfPending(mine: String) {
        // No ticker once this account's feed is shut down (sign-out), even for a flush that was
        // still running then.
        if ("acc:$feedAccountId" != mine) return
        val empty = runCatching { store.pendingOutgoing(mine) }.getOrNull().orEmpty().isEmpty()
        // Any earlier timer is cancelled, so at most one retry is waiting at a time.
        tickerJob?.cancel()
        // An empty outbox resets the backoff, so the next failure waits 30s again.
        if (empty) { tickerBackoffStep = 0; return }
        // Step 0 gives 30s, step 4 gives 480s, which is capped to 300s; the shift stops growing at
        // 4 so the step counter can keep rising without overflow.
        val delayMs = (30_000L shl minOf(tickerBackoffStep, 4)).coerceAtMost(300_000L) // 30s,60s,120s,240s,300s cap
        tickerBackoffStep++
        tickerJob = scope.launch {
            delay(delayMs)
            flushGuarded(mine)
        }
    }
    /**
     * Retries every chat's pending outgoing messages.
     */
    private suspend fun flushOutbox(mine: String) {
        val ctx = appContext
        // A failed read is treated as an empty outbox, so nothing is sent and the ticker is not
        // scheduled.
        val pending = runCatching { store.pendingOutgoing(mine) }.getOrDefault(emptyList())
        if (pending.isEmpty()) return
        // chatId -> peer phone, refreshed once per pass.
        runCatching { chatApi.listChats() }.getOrNull()
            ?.forEach { peerPhones[it.chatId] = it.peerPhone }
        pending.groupBy { it.chatId }.forEach { (chatId, msgs) ->
            val peer = peerPhones[chatId] ?: return@forEach // unknown chat; skip
            val repo = ChatRepository(store, chatApi, chatId, mine, peer, e2ee, inbox, mediaApi)
            for (m in msgs) when (routeOutbox(m.mediaBlob)) {
                OutboxAction.DELIVER       -> runCatching { repo.deliver(m) }
                OutboxAction.REUPLOAD_MEDIA -> { if (ctx != null) runCatching { repo.resendMedia(ctx, m) } }
                OutboxAction.SKIP           -> {} // never resend
            }
        }
        // Nudge observers of [ingested] to reload.
        pending.firstOrNull()?.let { _ingested.tryEmit(it) }
    }

    @Synchronized
    internal fun shutdownFeed() {
        // The retry ticker is cancelled too, so no flush runs after sign-out.
        notifJob?.cancel(); receiptJob?.cancel(); outboxJob?.cancel(); tickerJob?.cancel(); tickerJob = null
        notifJob = null; receiptJob = null; outboxJob = null
        feed?.close()
        feed = null
        feedAccountId = null
        val ctx = appContext ?: return
        ctx.stopService(Intent(ctx, MessengerService::class.java))
    }

    internal suspend fun maybeNotify(accountId: String, msg: Messenger.Message, text: String) {
        val ctx = appContext ?: return
        // Skip our own sends and the chat currently on screen.
        if (msg.senderId == "acc:$accountId") return
        if (appVisible && visibleChatId == msg.chatId) return
        if (text.isEmpty()) return
        val peerPhone = peerPhones[msg.chatId]
            ?: run {
                // Not seen this chat yet: refresh the list once, then fall back gracefully.
                runCatching { chatApi.listChats() }.getOrNull()?.forEach { peerPhones[it.chatId] = it.peerPhone }
                peerPhones[msg.chatId]
            }
        val name = if (peerPhone != null) {
            // The name falls back from the contact name to the formatted number.
            nameFor(peerPhone) ?: PhoneNumbers.display(peerPhone)
        } else "Новое сообщение"
        Notifier.showMessage(ctx, msg.chatId, name, text)
    }
}
