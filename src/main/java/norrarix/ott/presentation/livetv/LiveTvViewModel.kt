/*
 * Drives the live TV screen: it loads a catalog of packages and channels, filters and orders them
 * for display, and finds stream sources for the channel or event the user picks. Packages and
 * channels sit in private MutableStateFlows. Combine pipelines filter them by query, selected
 * package and favorites, then apply the user's saved order from LiveTvOrderStore. Most loads
 * record catalogGeneration when they start and drop their result if resetCatalogState has changed
 * it since. Companion-object caches keep packages, channels, loaded package IDs and audio sources
 * across ViewModel instances, so a new screen can paint before any network call. Selecting a
 * channel also starts a heartbeat presence job that keeps viewersCount current until leaveChannel
 * cancels it.
 */
package norrarix.ott.presentation.livetv

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AudioSource
import app.core.CatalogChannel
import app.core.CatalogPackage
import app.core.ChannelSource
import app.core.FootfyEvent
import app.core.IptvChannel
import app.core.IptvPackage
import app.core.PremiumStreamResult
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import norrarix.ott.data.catalog.LiveTvCatalogRepository
import norrarix.ott.data.datastore.ChannelFavoritesStore
import norrarix.ott.data.datastore.LiveTvOrderStore
import norrarix.ott.data.remote.pocketbase.PocketBaseRepository
import norrarix.ott.data.remote.premiumtv.PremiumStreamRepository

/**
 * Several backing flows and flags are internal rather than private, so other code in the module
 * can read and write them directly, bypassing the public methods and their guards.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class LiveTvViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    internal val channelFavoritesStore: ChannelFavoritesStore,
    private val liveTvOrderStore: LiveTvOrderStore,
    private val premiumStreamRepository: PremiumStreamRepository,
    internal val catalogRepository: LiveTvCatalogRepository,
    val premiumOkHttpClient: OkHttpClient,
) : ViewModel() {

    /**
     * Set once getAllChannels has merged every channel, so loadAllChannels skips any later pass;
     * loadData and resetCatalogState clear it when the catalog changes.
     */
    internal var allChannelsLoaded = false
    private var backgroundSyncJob: Job? = null
    /**
     * Only resetCatalogState increments this. Each async load records it at start, and a mismatch
     * when the result arrives means the catalog was reset in between, so the result is discarded.
     */
    internal var catalogGeneration = 0
    private var channelLoadJob: Job? = null
    /**
     * Wall-clock millis of the last successful event fetch, compared against the 90-second window
     * in loadFootfyEvents; zero means no fetch has succeeded yet.
     */
    private var footfyLastLoadedAt = 0L
    private var footfyLoadJob: Job? = null
    private var loadJob: Job? = null
    private var presenceJob: Job? = null
    /**
     * Random for each ViewModel instance and passed to createViewerHeartbeat, so every heartbeat
     * record from this screen carries the same session ID.
     */
    private val viewerSessionId = java.util.UUID.randomUUID().toString()
    /**
     * Starts null in every new instance, even when packages come from the static cache, so that
     * cache is replaced by the first fetched catalog unless its responseKey is also null.
     */
    private var shownCatalogKey: String? = null

    internal val _packages = MutableStateFlow<List<IptvPackage>>(emptyList())
    private val _channels = MutableStateFlow<List<IptvChannel>>(emptyList())
    internal val _selectedPackage = MutableStateFlow<IptvPackage?>(null)
    private val _packageQuery = MutableStateFlow("")
    private val _channelQuery = MutableStateFlow("")
    private val _showFavoritesOnly = MutableStateFlow(false)
    private val _selectedChannel = MutableStateFlow<IptvChannel?>(null)
    private val _isLoading = MutableStateFlow(true)
    private val _loadError = MutableStateFlow<String?>(null)
    /**
     * Seeded from the static cache, and audioSourcesLoaded is derived from the same value, so a
     * non-empty cache stops loadAudioSourcesIfNeeded from fetching again.
     */
    internal val _audioSources = MutableStateFlow(cachedAudioSources)
    internal var audioSourcesLoaded = cachedAudioSources.isNotEmpty()
    private val _footfyEvents = MutableStateFlow<List<FootfyEvent>>(emptyList())
    private val _isFootfyLoading = MutableStateFlow(false)
    private val _isResolvingFootfyEvent = MutableStateFlow(false)
    private val _footfyResolveFailed = MutableStateFlow(false)

    /** IDs of packages whose channels are loaded. */
    internal var loadedChannelPackageIds = cachedLoadedChannelPackageIds
    /** IDs of packages whose channels are currently being fetched. */
    private val _loadingChannelPackageIds = MutableStateFlow<Set<String>>(emptySet())
    /**
     * True only while the selected package's own fetch is in flight; a fetch for another package
     * leaves it false. WhileSubscribed(5_000) keeps the upstream alive for five seconds after the
     * last collector leaves.
     */
    val isChannelsLoading: StateFlow<Boolean> = combine(
        _selectedPackage,
        _loadingChannelPackageIds,
    ) { pkg, loading -> pkg != null && pkg.id in loading }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)
    /**
     * Written by the presence job started in joinChannel and reset to 0 by leaveChannel.
     */
    private val _viewersCount = MutableStateFlow(0)
    val selectedPackage: StateFlow<IptvPackage?> = _selectedPackage
    val packageQuery: StateFlow<String> = _packageQuery
    val channelQuery: StateFlow<String> = _channelQuery
    val showFavoritesOnly: StateFlow<Boolean> = _showFavoritesOnly
    val selectedChannel: StateFlow<IptvChannel?> = _selectedChannel
    val isLoading: StateFlow<Boolean> = _isLoading
    val loadError: StateFlow<String?> = _loadError
    val audioSources: StateFlow<List<AudioSource>> = _audioSources
    val viewersCount: StateFlow<Int> = _viewersCount
    val footfyEvents: StateFlow<List<FootfyEvent>> = _footfyEvents
    val isFootfyLoading: StateFlow<Boolean> = _isFootfyLoading
    val isResolvingFootfyEvent: StateFlow<Boolean> = _isResolvingFootfyEvent
    val footfyResolveFailed: StateFlow<Boolean> = _footfyResolveFailed

    private val packageOrder: StateFlow<List<String>> = liveTvOrderStore.packageOrder
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * flatMapLatest drops the previous package's order flow when the selection changes; with no
     * selection the order is empty, so no reordering happens.
     */
    private val channelOrderForSelectedPackage: StateFlow<List<String>> = selectedPackage
        .flatMapLatest { pkg -> if (pkg == null) flowOf(emptyList()) else liveTvOrderStore.channelOrder(pkg.id) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * The query filter runs before the saved order is applied. For example, packages [A, B, C]
     * with saved order [C, A] and a blank query give [C, A, B].
     */
    val filteredPackages: StateFlow<List<IptvPackage>> = combine(_packages, packageQuery, packageOrder) { packages, packageQuery, orderedPackageIds ->
        val queryFiltered = if (packageQuery.isBlank()) packages
        else packages.filter { it.name.contains(packageQuery, ignoreCase = true) }
        applyLocalOrder(queryFiltered, orderedPackageIds) { it.id }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    private val favoriteIds = channelFavoritesStore.favoriteIds
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())
    /**
     * With no package selected this list is empty, even when a channel query is set. The text
     * match checks name or category, case-insensitively, and the favorites filter runs last.
     */
    private val scopedChannels = combine(_channels, selectedPackage, channelQuery, showFavoritesOnly, favoriteIds) { channels, selectedPackage, channelQuery, showFavoritesOnly, favoriteIds ->
        val packageFiltered = selectedPackage?.let { pkg ->
            channels.filter { it.packageId == pkg.id }
        } ?: emptyList()
        val textFiltered = if (channelQuery.isBlank()) packageFiltered
        else packageFiltered.filter {
            it.name.contains(channelQuery, ignoreCase = true) ||
                it.category.orEmpty().contains(channelQuery, ignoreCase = true)
        }
        if (showFavoritesOnly) textFiltered.filter { it.id in favoriteIds } else textFiltered
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * Ordering is kept separate from filtering, so a change to the saved order re-sorts the list
     * without re-running the query and favorite filters.
     */
    val filteredChannels: StateFlow<List<IptvChannel>> = combine(scopedChannels, channelOrderForSelectedPackage) { channels, orderedChannelIds ->
        applyLocalOrder(channels, orderedChannelIds) { it.id }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Keep the disk-cache query off the main thread during ViewModel startup.
    private var firstPaint: Deferred<Unit>? = if (cachedPackages.isNotEmpty()) null else viewModelScope.async(Dispatchers.IO) {
        // With no disk catalog, state stays empty, and refreshIfNeeded in init then does a full
        // loadData.
        val cachedCatalog = catalogRepository.cachedCatalog() ?: return@async
        val packages = cachedCatalog.packages
            .map { it.toIptvPackage() }
        val channels = cachedCatalog.channels
            .map { it.toIptvChannel() }
        if (packages.isNotEmpty()) {
            _packages.value = packages
            _channels.value = channels
            cachedPackages = packages
            cachedChannels = channels
        }
    }

    init {
        // A change of the active catalog (user playlist chosen or deleted) reloads the screen.
        viewModelScope.launch(block = app.core.InitialPackageObserver(this@LiveTvViewModel))
        // Painting runs before refreshIfNeeded because that call checks whether packages are empty
        // to choose between a full load and a background sync.
        viewModelScope.launch {
            val paint = firstPaint
            if (paint != null) {
                // The first-paint job applies the disk cache; wait for it before refreshing.
                paint.await()
                // Cleared once applied, so the Deferred is not held after first paint.
                firstPaint = null
            } else {
                // Static caches outlive the ViewModel; show them immediately.
                _packages.value = cachedPackages
                _channels.value = cachedChannels
            }
            refreshIfNeeded()
        }
        viewModelScope.launch {
            // The order migration runs once. The flag is marked only after the migration returns,
            // so a throw or cancellation in between leaves it to run again next time.
            if (!channelFavoritesStore.hasMigratedLegacyLiveTvOrder()) {
                catalogRepository.migrateLegacyLiveTvOrderIfNeeded()
                channelFavoritesStore.markLegacyLiveTvOrderMigrated()
            }
        }
    }

    /**
     * Skipped while a full load or another sync is running. syncChanges reports whether anything
     * changed: true triggers a full loadData, false only ends the loading state.
     */
    fun refreshInBackground() {
        if (loadJob?.isActive == true || backgroundSyncJob?.isActive == true) return
        val generation = catalogGeneration
        backgroundSyncJob = viewModelScope.launch {
            val result = catalogRepository.syncChanges()
            // A reset during the sync makes this result stale, so it neither reloads nor touches
            // the state.
            if (generation != catalogGeneration) return@launch
            result
                .onSuccess { changed ->
                    if (changed) {
                        loadData()
                    } else {
                        _isLoading.value = false
                    }
                }
                .onFailure { error ->
                    if (_packages.value.isEmpty()) {
                        // A sync error is shown only when there is nothing on screen; otherwise
                        // the user keeps the data already loaded.
                        _loadError.value = error.message ?: "Failed to load live TV changes"
                    }
                }
        }
    }

    /**
     * A full load runs when an error is shown or no packages exist; otherwise the cheaper
     * background sync checks for changes.
     */
    fun refreshIfNeeded() {
        if (_loadError.value != null || _packages.value.isEmpty()) {
            loadData()
        } else {
            refreshInBackground()
        }
    }

    fun loadData() {
        val generation = catalogGeneration
        // Cancelling the previous job means only the latest load writes state.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _isLoading.value = true
            _loadError.value = null
            catalogRepository.getCatalog()
                .onSuccess { catalog ->
                    if (generation != catalogGeneration) return@launch
                    val catalogKey = catalog.responseKey
                    // The catalog is applied when nothing is shown or its key differs from the one
                    // displayed. For example, with packages on screen and shownCatalogKey equal to
                    // responseKey, nothing is mapped or replaced.
                    val shouldApplyCatalog = _packages.value.isEmpty() || shownCatalogKey != catalogKey
                    val packages = if (!shouldApplyCatalog) emptyList()
                    else catalog.packages
                        .map { it.toIptvPackage() }
                    val channels = if (!shouldApplyCatalog) emptyList()
                    else catalog.channels
                        .map { it.toIptvChannel() }
                    if (shouldApplyCatalog) {
                        shownCatalogKey = catalogKey
                        cachedCatalogKey = catalogKey
                        _packages.value = packages
                        _channels.value = channels
                        // A new catalog invalidates all per-package and all-channel loads, so
                        // opening a package fetches its channels again.
                        allChannelsLoaded = false
                        loadedChannelPackageIds = emptySet()
                        cachedLoadedChannelPackageIds = emptySet()
                        // Sync static caches for cross-activity cache hits.
                        cachedPackages = packages
                        cachedChannels = channels
                    }
                    _loadError.value = null
                }
                .onFailure {
                    if (generation != catalogGeneration) return@launch
                    if (_packages.value.isEmpty()) {
                        _loadError.value = it.message ?: "Failed to load live TV packages"
                    }
                }
            _isLoading.value = false
        }
    }

    fun selectPackage(pkg: IptvPackage) {
        // Selecting the package that is already selected clears the selection instead.
        val selected = if (_selectedPackage.value?.id == pkg.id) null else pkg
        _selectedPackage.value = selected
        if (selected != null) {
            val packageId = selected.id
            // This package ID holds events, not channels, so it goes to the event loader.
            if (packageId == "footfy_live_events") loadFootfyEvents(false)
            else loadChannelsForPackage(packageId)
        }
    }

    fun loadFootfyEvents(force: Boolean = false) {
        val now = System.currentTimeMillis()
        // Without force, a non-empty list fetched less than 90 s ago is reused. For example, after
        // a fetch at t=0, a call at 60 s returns here and a call at 100 s fetches again.
        if (
            !force &&
            _footfyEvents.value.isNotEmpty() &&
            now - footfyLastLoadedAt < 90_000L
        ) {
            return
        }
        if (_isFootfyLoading.value && !force) return
        // A forced call replaces any running fetch; a non-forced call reaches this point only when
        // nothing is loading.
        footfyLoadJob?.cancel()
        footfyLoadJob = viewModelScope.launch {
            _isFootfyLoading.value = true
            // A failure keeps the old events and timestamp, so the next call retries.
            runCatching { catalogRepository.getFootfyEvents() }
                .onSuccess { events ->
                    _footfyEvents.value = events
                    footfyLastLoadedAt = System.currentTimeMillis()
                }
            // runCatching also catches cancellation, so a job replaced by a forced call gets here
            // too; checking isActive stops it from clearing the flag that the newer job has just
            // set.
            if (isActive) _isFootfyLoading.value = false
        }
    }

    fun selectFootfyEvent(event: FootfyEvent) {
        channelLoadJob?.cancel()
        // Events have no presence tracking, so any viewer heartbeat is stopped and the count stays
        // 0.
        leaveChannel()
        _footfyResolveFailed.value = false
        _isResolvingFootfyEvent.value = true
        // A placeholder with an empty streamUrl is shown at once while sources are resolved.
        val channel = IptvChannel(
            id = event.id,
            packageId = "footfy_live_events",
            name = "${event.homeTeam} vs ${event.awayTeam}",
            streamUrl = "",
            logoUrl = event.logoUrl,
        )
        _selectedChannel.value = channel
        channelLoadJob = viewModelScope.launch {
            // Any failure is treated as no streams, which ends in the resolve-failed state.
            val streams = runCatching {
                catalogRepository.getFootfyEventSources(event)
            }.getOrNull().orEmpty()
            // A newer selection cancels this job, and runCatching may have swallowed that
            // cancellation, so the result is dropped here.
            if (!isActive) return@launch
            val selected = streams.firstOrNull()
            if (selected == null) {
                _footfyResolveFailed.value = true
                _isResolvingFootfyEvent.value = false
                return@launch
            }
            // The full stream list is stored in sources so that selectNextSource and selectSource
            // can switch between streams later.
            _selectedChannel.value = channel.copy(
                streamUrl = selected.url,
                userAgent = selected.userAgent,
                referer = selected.referer,
                origin = selected.origin,
                cookie = selected.cookie,
                sources = streams,
            )
            _footfyResolveFailed.value = false
            _isResolvingFootfyEvent.value = false
        }
    }

    @Suppress("CyclomaticComplexMethod", "NestedBlockDepth")
    fun loadChannelsForPackage(packageId: String, forceReload: Boolean = false) {
        // Already-loaded packages are skipped unless forceReload is true. An in-flight fetch is
        // never started twice, even when forced.
        if (!forceReload && packageId in loadedChannelPackageIds) return
        if (packageId in _loadingChannelPackageIds.value) return
        _loadingChannelPackageIds.value = _loadingChannelPackageIds.value + packageId

        val generation = catalogGeneration
        viewModelScope.launch {
            catalogRepository.getPackageChannels(packageId)
                .onSuccess { catalog ->
                    if (generation != catalogGeneration) return@launch
                    mergeChannels(packageId, catalog.channels.map { it.toIptvChannel() })
                }
                .onFailure { error ->
                    if (generation == catalogGeneration && _loadError.value == null && _channels.value.isEmpty()) {
                        _loadError.value = error.message ?: "This category is coming soon."
                    }
                }
            // After a reset, resetCatalogState has already cleared the set, so a stale job leaves
            // it alone.
            if (generation == catalogGeneration) _loadingChannelPackageIds.value = _loadingChannelPackageIds.value - packageId
        }
    }

    fun setPackageQuery(q: String) {
        _packageQuery.value = q
    }

    fun setChannelQuery(q: String) {
        _channelQuery.value = q
        // Search needs channels from packages that were never opened, so a non-blank query starts
        // the single all-channels pass.
        if (q.isNotBlank()) loadAllChannels()
    }

    /** Loads all channels in one background pass, used by the channel search. */
    private fun loadAllChannels() {
        // Uses the same in-flight set as per-package loads, under a key of its own, so two
        // searches never start two passes.
        if (allChannelsLoaded || ALL_CHANNELS_KEY in _loadingChannelPackageIds.value) return
        _loadingChannelPackageIds.value = _loadingChannelPackageIds.value + ALL_CHANNELS_KEY
        val generation = catalogGeneration
        viewModelScope.launch {
            catalogRepository.getAllChannels()
                .onSuccess { channels ->
                    if (generation != catalogGeneration) return@launch
                    // Channels already present win over incoming ones with the same ID, and new
                    // ones are appended. For example, existing [a, b] plus incoming [b, c] gives
                    // [a, b, c]. No package is marked as loaded here.
                    val existing = _channels.value
                    val existingIds = existing.mapTo(mutableSetOf()) { it.id }
                    val incoming = channels
                        .map { it.toIptvChannel() }
                        .filter { it.id !in existingIds }
                    val merged = existing + incoming
                    _channels.value = merged
                    allChannelsLoaded = true
                    cachedChannels = merged
                }
                .onFailure { error ->
                    if (generation != catalogGeneration) return@launch
                    if (_loadError.value == null && _channels.value.isEmpty()) {
                        _loadError.value = error.message ?: "Failed to load live TV channels"
                    }
                }
            if (generation == catalogGeneration) _loadingChannelPackageIds.value = _loadingChannelPackageIds.value - ALL_CHANNELS_KEY
        }
    }

    fun toggleFavoritesOnly() {
        _showFavoritesOnly.value = !_showFavoritesOnly.value
    }

    fun movePackage(packageId: String, direction: Int) {
        // Uses the visible, query-filtered list, so the saved order holds only the IDs shown at
        // that moment. For example, moving B by -1 in [A, B, C] saves [B, A, C].
        val ids = filteredPackages.value.map { it.id }
        val nextIds = ids.moved(packageId, direction) ?: return
        viewModelScope.launch {
            liveTvOrderStore.savePackageOrder(nextIds)
        }
    }

    fun moveChannel(channelId: String, direction: Int) {
        val pkg = _selectedPackage.value ?: return
        // Like packages, the saved order comes from the filtered list, so with favorites-only on,
        // only the favorite IDs are saved.
        val ids = filteredChannels.value.map { it.id }
        val nextIds = ids.moved(channelId, direction) ?: return
        viewModelScope.launch {
            liveTvOrderStore.saveChannelOrder(pkg.id, nextIds)
        }
    }

    fun toggleFavorite(channelId: String) {
        viewModelScope.launch {
            channelFavoritesStore.toggle(channelId)
        }
    }

    fun selectChannel(channel: IptvChannel) {
        channelLoadJob?.cancel()
        _isResolvingFootfyEvent.value = false
        _footfyResolveFailed.value = false
        // Presence starts before sources load, so the viewer count appears even if stream lookup
        // fails.
        joinChannel(channel.id)
        // The selection shows at once with an empty streamUrl until sources arrive.
        _selectedChannel.value = channel.copy(streamUrl = "")
        channelLoadJob = viewModelScope.launch {
            val generation = catalogGeneration
            val sources = catalogRepository.getChannelSources(channel.id)
                .getOrElse { error ->
                    if (generation == catalogGeneration) _loadError.value = error.message ?: "Failed to load streams"
                    return@launch
                }
            if (generation != catalogGeneration) return@launch
            // With no sources, the channel stays selected with an empty streamUrl and no error is
            // set.
            val first = sources.firstOrNull() ?: return@launch
            // The selection is updated only if it is still this channel.
            if (_selectedChannel.value?.id == channel.id) {
                _selectedChannel.value = channel.copy(
                    streamUrl = first.url,
                    userAgent = first.userAgent,
                    referer = first.referer,
                    origin = first.origin,
                    cookie = first.cookie,
                    sources = sources,
                )
            }
        }
    }

    /**
     * Registers this viewer on the channel (a heartbeat record, touched every
     * HEARTBEAT_INTERVAL_MS) and keeps the count current: on each heartbeat and on every realtime
     * change of the channel's viewers.
     */
    private fun joinChannel(channelId: String) {
        // Cancels any earlier presence job, whose finally block deletes that job's heartbeat
        // record.
        leaveChannel()
        presenceJob = viewModelScope.launch {
            val recordId = PocketBaseRepository.createViewerHeartbeat(channelId, viewerSessionId)
            // Each realtime change launches a fresh count query inside the presence job, so
            // cancelling the job also stops these queries.
            val updates = PocketBaseRepository.subscribeToChannelViewersPresence(channelId) {
                launch { _viewersCount.value = PocketBaseRepository.getLiveViewerCount(channelId, VIEWER_STALE_MS) }
            }
            try {
                // Runs until cancelled: count, wait 30 s, refresh the heartbeat. With a 90 s stale
                // window, a viewer is still counted after missing two heartbeats in a row.
                while (true) {
                    _viewersCount.value = PocketBaseRepository.getLiveViewerCount(channelId, VIEWER_STALE_MS)
                    delay(HEARTBEAT_INTERVAL_MS)
                    recordId?.let { PocketBaseRepository.updateViewerHeartbeat(it) }
                }
            } finally {
                updates?.cancel()
                // The job is being cancelled at this point, so the delete needs NonCancellable to
                // run its suspend call. If createViewerHeartbeat returned null, nothing is updated
                // or deleted.
                recordId?.let { withContext(NonCancellable) { PocketBaseRepository.deleteViewerHeartbeat(it) } }
            }
        }
    }

    fun leaveChannel() {
        presenceJob?.cancel()
        presenceJob = null
        _viewersCount.value = 0
    }

    fun selectNextSource(): Boolean {
        val channel = _selectedChannel.value ?: return false
        val sources = channel.sources
        // The current source is found by URL. If it is not found, index is -1 and the first source
        // is chosen; for example, with sources [s0, s1] and s1 playing, it returns false.
        val index = sources.indexOfFirst { it.url == channel.streamUrl }
        val next = sources.getOrNull(index + 1) ?: return false
        _selectedChannel.value = channel.copy(
            streamUrl = next.url,
            userAgent = next.userAgent,
            referer = next.referer,
            origin = next.origin,
            cookie = next.cookie,
        )
        return true
    }

    suspend fun decodePremiumStreamUrl(id: String): Result<PremiumStreamResult> =
        premiumStreamRepository.getStreamUrl(id)

    /**
     * Does nothing when no channel is selected; the sources list carries over through copy.
     */
    fun selectSource(source: ChannelSource) {
        _selectedChannel.value = _selectedChannel.value?.copy(
            streamUrl = source.url,
            userAgent = source.userAgent,
            referer = source.referer,
            origin = source.origin,
            cookie = source.cookie,
        )
    }

    fun loadAudioSourcesIfNeeded() {
        // The flag is set only on success, so a failed fetch is retried on the next call. This
        // fetch does not check catalogGeneration.
        if (audioSourcesLoaded) return
        viewModelScope.launch {
            catalogRepository.getAudioSources()
                .onSuccess { sources ->
                    _audioSources.value = sources
                    audioSourcesLoaded = true
                    cachedAudioSources = sources
                }
        }
    }

    /** Replaces [packageId]'s channels with [mapped] and marks the package as loaded. */
    fun mergeChannels(packageId: String, mapped: List<IptvChannel>) {
        // Channels of other packages keep their positions, and the package's new channels go to
        // the end.
        val merged = _channels.value.filter { it.packageId != packageId } + mapped
        _channels.value = merged
        cachedChannels = merged
        loadedChannelPackageIds = loadedChannelPackageIds + packageId
        cachedLoadedChannelPackageIds = loadedChannelPackageIds
    }

    /**
     * Reads the disk cache on the IO dispatcher without changing any state.
     */
    suspend fun readCachedPackages(): List<IptvPackage> = withContext(Dispatchers.IO) {
        catalogRepository.cachedCatalog()?.packages?.map { it.toIptvPackage() }.orEmpty()
    }

    fun resetCatalogState() {
        // The generation is incremented first, so every load still in flight discards its result.
        // The static caches are left alone; clearStaticCaches empties them.
        catalogGeneration++
        loadJob?.cancel()
        channelLoadJob?.cancel()
        _loadingChannelPackageIds.value = emptySet()
        loadedChannelPackageIds = emptySet()
        allChannelsLoaded = false
        _packages.value = emptyList()
        _channels.value = emptyList()
        _selectedPackage.value = null
        _selectedChannel.value = null
        leaveChannel()
        _loadError.value = null
        _isLoading.value = true
    }

    /**
     * No stream URL is passed here; selectChannel fills it in from getChannelSources.
     */
    fun CatalogChannel.toIptvChannel(): IptvChannel = IptvChannel(
        id = id,
        packageId = packageId,
        name = name,
        logoUrl = logoUrl,
        country = country,
        category = category,
    )

    fun CatalogPackage.toIptvPackage(): IptvPackage = IptvPackage(id, name, logoUrl)

    /** Puts items listed in [order] first, in that order; the rest keep their order after them. */
    fun <T> applyLocalOrder(items: List<T>, order: List<String>, idOf: (T) -> String): List<T> {
        if (order.isEmpty()) return items
        // If an ID appears twice in order, associate keeps its last index. IDs in order that match
        // no item are ignored.
        val positions = order.withIndex().associate { (index, id) -> id to index }
        val (ordered, unordered) = items.partition { idOf(it) in positions }
        return ordered.sortedWith(compareBy { positions[idOf(it)] }) + unordered
    }

    fun clearStaticCaches() {
        // cachedCatalogKey and cachedAudioSources are not cleared here.
        cachedPackages = emptyList()
        cachedChannels = emptyList()
        cachedLoadedChannelPackageIds = emptySet()
    }

    /** Returns a copy with [id] shifted by [direction], or null if it can't move. */
    private fun List<String>.moved(id: String, direction: Int): List<String>? {
        val index = indexOf(id)
        // direction can be larger than 1. For example, moving A by +2 in [A, B, C] removes A to
        // give [B, C], then inserts it at 2, giving [B, C, A]. Moving C by +1 gives target 3,
        // which is out of range, so null is returned.
        val target = direction + index
        if (index == -1 || target < 0 || target >= size) return null
        return toMutableList().apply { add(target, removeAt(index)) }
    }

    companion object {
        /**
         * Marks the all-channels pass in the in-flight set of package IDs.
         */
        private const val ALL_CHANNELS_KEY = "__all_channels__"
        private const val RC_MAX_AGE_MS = 600_000L
        private const val HEARTBEAT_INTERVAL_MS = 30_000L
        /** Viewers whose last heartbeat is older than this no longer count. */
        private const val VIEWER_STALE_MS = 90_000L

        @Volatile
        @JvmField
        var cachedCatalogKey: String? = null

        @Volatile
        @JvmField
        var cachedPackages: List<IptvPackage> = emptyList()

        @Volatile
        @JvmField
        var cachedChannels: List<IptvChannel> = emptyList()

        @Volatile
        @JvmField
        var cachedLoadedChannelPackageIds: Set<String> = emptySet()

        @Volatile
        @JvmField
        var cachedAudioSources: List<AudioSource> = emptyList()
    }
}
