package norrarix.ott.presentation.events

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import norrarix.ott.data.remote.api.TmdbLanguage

@HiltViewModel
class NewsViewModel @Inject constructor() : ViewModel() {

  private var loadJob: Job? = null

  private var started = false

  // Token of the next page; null once the last page is loaded.
  private var nextPage: String? = null

  private val _news = MutableStateFlow<List<NewsItem>>(emptyList())
  val news: StateFlow<List<NewsItem>> = _news

  private val _loading = MutableStateFlow(false)
  val loading: StateFlow<Boolean> = _loading

  private val _loadingMore = MutableStateFlow(false)
  val loadingMore: StateFlow<Boolean> = _loadingMore

  // True when the first page came back empty.
  private val _error = MutableStateFlow(false)
  val error: StateFlow<Boolean> = _error

  private val lang: String
    get() = if (TmdbLanguage.locale.startsWith("ar")) "ar" else "en"

  fun startIfNeeded() {
    if (started) return
    started = true
    refresh()
  }

  fun refresh() {
    loadJob?.cancel()
    _loadingMore.value = false
    loadJob = viewModelScope.launch {
      _loading.value = true
      _error.value = false
      val page = YsNewsRepository.getNews(lang)
      _news.value = page.items
      nextPage = page.nextPage
      _error.value = page.items.isEmpty()
      _loading.value = false
    }
  }

  fun loadMore() {
    // One page at a time, and none while the first page is loading.
    val page = nextPage ?: return
    if (_loading.value || _loadingMore.value) return
    _loadingMore.value = true
    loadJob = viewModelScope.launch {
      val more = YsNewsRepository.getMoreNews(lang, page)
      val known = _news.value.map { it.id }.toHashSet()
      val fresh = more.items.filter { it.id !in known }
      _news.value = _news.value + fresh
      // A page that adds nothing ends the paging, so a repeated page cannot loop.
      nextPage = if (fresh.isEmpty()) null else more.nextPage
      _loadingMore.value = false
    }
  }
}
