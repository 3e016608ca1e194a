/*
 * Shows one news item in a modal bottom sheet and fetches its full article in a LaunchedEffect
 * keyed on the detail URL. Title, image and date come from the article where it gives a non-blank
 * value and otherwise from the list item, so the header shows at once. The body is a spinner while
 * loading, then the article's paragraphs, or the item's short description when the article is null
 * or has none. State is keyed on the item id, so another item starts loading afresh.
 */
package norrarix.ott.presentation.events

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/** Bottom sheet that loads and shows the full article of a news item. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewsDetailSheet(news: NewsItem, onDismiss: () -> Unit) {
  val ColorBackground = Color(0xFF0F172A)
  val ColorHighlight = Color(0xFFFACC15)
  val ColorTextPrimary = Color(0xFFF8FAFC)
  val ColorTextSecondary = Color(0xFF94A3B8)

  val article = remember(news.id) { mutableStateOf<NewsArticle?>(null) }
  // Starts true with no URL check, so every opening shows the spinner until getArticle returns.
  val loading = remember(news.id) { mutableStateOf(true) }

  // loading is cleared once the fetch returns, whatever the result; a null article leaves the list
  // fields and description in place.
  LaunchedEffect(news.detailUrl) {
    article.value = YsNewsRepository.getArticle(news.detailUrl)
    loading.value = false
  }

  // Until the article loads, and when it fails, the list entry's own fields are shown. Read here,
  // not in the sheet's own window, whose first composition can miss a load that ended just before.
  val loaded = article.value
  val isLoading = loading.value
  // ifBlank { null } lets a blank article field fall through the elvis, e.g. a blank article title
  // shows news.title instead.
  val title = loaded?.title?.ifBlank { null } ?: news.title
  val image = loaded?.image?.ifBlank { null } ?: news.image
  val date = loaded?.date?.ifBlank { null } ?: news.date
  ModalBottomSheet(onDismissRequest = onDismiss, containerColor = ColorBackground) {
    // A scrolling Column, not a lazy list, so every paragraph is composed at once; the padding
    // comes after verticalScroll, so it sits inside the scrolled content.
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .verticalScroll(rememberScrollState())
        .padding(horizontal = 16.dp)
        .padding(bottom = 24.dp)
    ) {
      if (image.isNotBlank()) {
        AsyncImage(
          model = image,
          contentDescription = title,
          contentScale = ContentScale.Crop,
          modifier = Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(12.dp))
        )
        Spacer(modifier = Modifier.height(12.dp))
      }
      Text(text = title, color = ColorTextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
      if (date.isNotBlank()) {
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = date, color = ColorTextSecondary, fontSize = 12.sp)
      }
      Spacer(modifier = Modifier.height(12.dp))
      // Loading is tested first, so the description does not show before the article arrives.
      when {
        isLoading -> Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
          CircularProgressIndicator(modifier = Modifier.size(32.dp), color = ColorHighlight, strokeWidth = 3.dp)
        }
        loaded == null || loaded.paragraphs.isEmpty() -> Text(text = news.desc, color = ColorTextPrimary, fontSize = 15.sp, lineHeight = 24.sp)
        else -> for (p in loaded.paragraphs) {
          // Every paragraph, the last one included, is followed by a 10dp gap.
          Text(text = p, color = ColorTextPrimary, fontSize = 15.sp, lineHeight = 24.sp)
          Spacer(modifier = Modifier.height(10.dp))
        }
      }
    }
  }
}
