/*
 * Renders a single chat message: a right-aligned bubble for the user role, and for any other role
 * a column of markdown-styled lines followed by an action row. The assistant path splits the
 * displayed text into lines and classifies each as blank, bullet, heading or plain. Each line is
 * then styled by inlineMarkdown and tinted by highlight for search matches. While a reply is still
 * revealing, a blinking caret is appended to it. During read-aloud, a running character offset
 * maps the active word range onto each line before it reaches KaraokeText. AssistantActions owns
 * the copy, play and rating controls and only reports taps through the onPlay and onRate
 * callbacks.
 */
package com.dalbenia.mobile.feature.home.assistant

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.feature.home.assistant.state.ChatMessage
import com.dalbenia.mobile.feature.home.assistant.state.Role

import compose.icons.TablerIcons
import compose.icons.tablericons.Check
import compose.icons.tablericons.Copy
import compose.icons.tablericons.PlayerPause
import compose.icons.tablericons.PlayerPlay
import compose.icons.tablericons.ThumbDown
import compose.icons.tablericons.ThumbUp

import kotlinx.coroutines.delay

/** User bubble radii; the smaller bottom-end corner forms the tail. */
private val UserBubble = RoundedCornerShape(
  topStart = 18.dp,
  topEnd = 18.dp,
  bottomEnd = 6.dp,
  bottomStart = 18.dp,
)

/**
 * Translucent black background that inlineMarkdown applies to backtick code spans.
 */
private val CodeBg = Color(0x14000000)
// Search-highlight backgrounds (translucent), one for light and one for dark surfaces.
private val HighlightBg = Color(0x66F2C94C)
private val HighlightBgOnDark = Color(0x59FFFFFF)

/**
 * One message. User → bubble right-aligned. Assistant → left, plain
 * flowing text with markdown, selectable, and a streaming caret while
 * revealing. Under a settled assistant message sit copy, read-aloud and 👍/👎.
 */
@Composable
fun MessageBubble(
  message: ChatMessage,
  modifier: Modifier = Modifier,
  onRate: (msgId: Long, rating: Int) -> Unit = { _, _ -> },
  /** Search term → match backgrounds. */
  highlight: String? = null,
  playingMessageId: Long? = null,
  onPlay: (Long) -> Unit = {},
  playbackLoading: Boolean = false,
  activeWordStart: Int = -1,
  activeWordEnd: Int = -1,
) {
  when (message.role) {
    // The user bubble shows the full message.text, not revealedText. It uses the on-dark highlight
    // colour because the text sits on the primaryStrong fill.
    Role.User -> Row(
      modifier = modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.End,
      verticalAlignment = Alignment.Top,
    ) {
      Box(
        modifier = Modifier
          .widthIn(max = 300.dp)
          .clip(UserBubble)
          .background(DalbeniaSummit.primaryStrong)
          .padding(horizontal = 14.dp, vertical = 10.dp),
      ) {
        SelectionContainer {
          Text(
            text = remember(message.text, highlight) {
              highlight(buildAnnotatedString { append(message.text) }, highlight, onDark = true)
            },
            color = Color.White,
            fontSize = 15.sp,
            lineHeight = 21.sp,
          )
        }
      }
    }

    else -> Column(modifier = modifier.fillMaxWidth().padding(end = 8.dp)) {
      // Caret visibility is local to this bubble. It survives recomposition but is not part of
      // ChatMessage.
      var caret by remember { mutableStateOf(true) }
      // Keyed on revealing. When revealing turns false, the running loop is cancelled and the
      // caret is forced off, so a settled message never keeps a stray caret.
      LaunchedEffect(message.revealing) {
        if (!message.revealing) {
          caret = false
          return@LaunchedEffect
        }
        // Flips visibility about every 480 ms until the effect is cancelled, which gives a blink
        // period of roughly 960 ms.
        while (true) {
          caret = !caret
          delay(480)
        }
      }
      // The caret is part of the string that gets split into lines, so it appears at the end of
      // the last line.
      val display = message.revealedText + if (message.revealing && caret) " ▌" else ""

      val isPlayingThis = playingMessageId == message.id
      // Current spoken word → highlight per word, using the rendered line lengths.
      val wordHl = isPlayingThis && !playbackLoading && activeWordEnd >= 0
      // Line split and rendered line lengths are cached; a running offset maps
      // the word range onto each line.
      val lines = remember(display) { display.split('\n') }
      // Keyed on wordHl as well as display, so the lengths are computed only during playback.
      // Otherwise the list is empty and every rawLen falls back to 0.
      val lineLengths = remember(display, wordHl) {
        if (wordHl) renderedLines(display).map { it.length } else emptyList()
      }
      SelectionContainer {
        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
          // A plain local that is reset on each composition. It accumulates each line's rendered
          // length to give the character position where that line starts.
          var offset = 0
          lines.forEachIndexed { index, raw ->
            val rawLen = lineLengths.getOrElse(index) { 0 }
            val hs = if (wordHl) (activeWordStart - offset).coerceIn(0, rawLen) else -1
            val he = if (wordHl) (activeWordEnd - offset).coerceIn(0, rawLen) else -1
            // Markers are detected after leading whitespace, so an indented "- item" still counts
            // as a bullet.
            val indented = raw.trimStart()
            val isBullet = indented.startsWith("- ") || indented.startsWith("* ")
            val headingPrefixLen = headingPrefixLen(indented)
            val isHeading = headingPrefixLen > 0
            // Bullets drop their two-character marker and headings drop the prefix length reported
            // by headingPrefixLen. Plain lines keep their original indentation.
            val body = when {
              isBullet -> indented.substring(2)
              isHeading -> indented.substring(headingPrefixLen)
              else -> raw
            }
            when {
              // A blank line becomes a small vertical gap instead of an empty Text.
              raw.isBlank() -> Spacer(Modifier.height(4.dp))
              else -> LineRow(bullet = isBullet) {
                val line = remember(body, highlight, isHeading) {
                  val md = inlineMarkdown(body)
                  // Headings wrap the already-parsed inline styles in a larger bold span, so inner
                  // bold, italic or code styling still applies.
                  val base = if (isHeading) buildAnnotatedString {
                    withStyle(SpanStyle(fontSize = 17.sp, fontWeight = FontWeight.Bold)) { append(md) }
                  } else md
                  highlight(base, highlight)
                }
                // The last argument turns word highlighting on only when the clamped range on this
                // line is non-empty.
                KaraokeText(line, hs, he, wordHl && hs >= 0 && hs < he)
              }
            }
            offset += rawLen
          }
        }
      }
      // Actions appear only after the reveal ends and only when there is text, so empty or
      // still-streaming replies show no buttons.
      if (!message.revealing && message.text.isNotEmpty()) {
        Spacer(Modifier.height(4.dp))
        AssistantActions(
          message = message,
          onRate = onRate,
          playing = playingMessageId == message.id,
          loading = playbackLoading && playingMessageId == message.id,
          onPlay = onPlay,
        )
      }
    }
  }
}

/** Copy / read-aloud plus 👍/👎 underneath a settled reply. */
@Composable
private fun AssistantActions(
  message: ChatMessage,
  onRate: (msgId: Long, rating: Int) -> Unit,
  playing: Boolean,
  loading: Boolean,
  onPlay: (Long) -> Unit,
) {
  val clipboard = androidx.compose.ui.platform.LocalClipboardManager.current
  // Flag that briefly swaps the copy icon to a check after copying.
  var copied by remember { mutableStateOf(false) }
  // Keyed on copied, so each copy starts a 1.5 s timer that sets the flag back to false and
  // restores the copy icon.
  LaunchedEffect(copied) { if (copied) { kotlinx.coroutines.delay(1500); copied = false } }
  Row(verticalAlignment = Alignment.CenterVertically) {
    // Copy the whole reply.
    ThumbBtn(
      icon = if (copied) TablerIcons.Check else TablerIcons.Copy,
      active = copied,
      onClick = {
        clipboard.setText(androidx.compose.ui.text.AnnotatedString(message.text))
        copied = true
      },
    )
    // The spinner box has the same 40 dp size as ThumbBtn, so the row keeps its width while audio
    // loads.
    Spacer(Modifier.width(2.dp))
    // Read-aloud toggle: ▶ → ⏸ while this message plays.
    if (loading) {
      // While loading, a spinner takes the button's place.
      Box(modifier = Modifier.size(40.dp), contentAlignment = Alignment.Center) {
        androidx.compose.material3.CircularProgressIndicator(
          modifier = Modifier.size(18.dp),
          color = DalbeniaSummit.primaryStrong,
          strokeWidth = 2.dp,
        )
      }
    } else {
      // Tapping sends only the message id. Whether this starts or pauses playback is left to the
      // onPlay handler.
      ThumbBtn(
        icon = if (playing) TablerIcons.PlayerPause else TablerIcons.PlayerPlay,
        active = playing,
        onClick = { onPlay(message.id) },
      )
    }
    // Rating buttons appear only when the message has a turnId. A feedback value of 1 or -1 marks
    // the matching thumb as active.
    if (message.turnId != null) {
      Spacer(Modifier.width(2.dp))
      ThumbBtn(
        icon = TablerIcons.ThumbUp,
        active = message.feedback == 1,
        onClick = { onRate(message.id, 1) },
      )
      Spacer(Modifier.width(2.dp))
      ThumbBtn(
        icon = TablerIcons.ThumbDown,
        active = message.feedback == -1,
        onClick = { onRate(message.id, -1) },
      )
    }
  }
}

/**
 * Circular 40 dp tap target with a 20 dp icon. The active state adds a soft background and
 * switches the icon to the strong tint. The icon has no content description.
 */
@Composable
private fun ThumbBtn(icon: ImageVector, active: Boolean, onClick: () -> Unit) {
  Box(
    modifier = Modifier
      .size(40.dp)
      .clip(CircleShape)
      .background(if (active) DalbeniaSummit.primarySoft else Color.Transparent)
      .clickable(onClick = onClick),
    contentAlignment = Alignment.Center,
  ) {
    Icon(
      icon,
      contentDescription = null,
      modifier = Modifier.size(20.dp),
      tint = if (active) DalbeniaSummit.primaryStrong else DalbeniaSummit.textFaint,
    )
  }
}

/** Bullet lines get a `•  ` prefix row; anything else plain. */
@Composable
private fun LineRow(bullet: Boolean, content: @Composable () -> Unit) {
  // In bullet mode, the bullet glyph and the line content sit side by side in a top-aligned row.
  // Otherwise the content is emitted with no wrapper.
  if (bullet) {
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top,
    ) {
      Text("•  ", color = DalbeniaSummit.primary, fontSize = 15.5.sp, fontWeight = FontWeight.Bold, lineHeight = 22.sp)
      content()
    }
  } else {
    content()
  }
}

/** Tint every case-insensitive [query] range, picking a bg that's legible on the line's own surface
 *  (dark text on the light assistant line, light text on the dark user bubble). */
private fun highlight(
  annotated: androidx.compose.ui.text.AnnotatedString,
  query: String?,
  onDark: Boolean = false,
): androidx.compose.ui.text.AnnotatedString {
  // A null, empty or whitespace-only query returns the input unchanged, and the query is trimmed
  // before matching.
  val q = query?.trim()?.takeIf { it.isNotEmpty() } ?: return annotated
  val text = annotated.text
  var idx = text.indexOf(q, 0, ignoreCase = true)
  if (idx < 0) return annotated
  val bg = if (onDark) HighlightBgOnDark else HighlightBg
  return buildAnnotatedString {
    // Copies the existing spans first, so markdown and heading styles stay under the added
    // backgrounds.
    append(annotated)
    while (idx >= 0) {
      addStyle(androidx.compose.ui.text.SpanStyle(background = bg), idx, idx + q.length)
      // The next search starts after the current match, so matches never overlap. Searching "aa"
      // in "aaa" tints only positions 0–1.
      idx = text.indexOf(q, idx + q.length, ignoreCase = true)
    }
  }
}

/** Inline bold / italic / code — the common chat-reply subset. */
private fun inlineMarkdown(input: String): AnnotatedString = buildAnnotatedString {
  val text = input
  var i = 0
  while (i < text.length) {
    // The double marker is checked before the single-asterisk branch, so "**x**" becomes bold
    // rather than an empty italic. Bold content is appended as-is, without parsing nested markers.
    if (text.startsWith("**", i)) {
      val end = text.indexOf("**", i + 2)
      if (end == -1) {
        // Unclosed marker: the rest stays literal.
        append(text.substring(i))
        i = text.length
        continue
      }
      withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(text.substring(i + 2, end)) }
      i = end + 2
      continue
    }
    when (text[i]) {
      '`' -> {
        // An unclosed backtick leaves the rest of the line literal. An empty pair "``" produces an
        // empty code span and is skipped.
        val end = text.indexOf('`', i + 1)
        if (end == -1) {
          append(text.substring(i))
          i = text.length
          continue
        }
        withStyle(SpanStyle(fontFamily = FontFamily.Monospace, background = CodeBg)) {
          append(text.substring(i + 1, end))
        }
        i = end + 1
        continue
      }
      '*', '_' -> {
        val delim = text[i]
        val end = text.indexOf(delim, i + 1)
        // Italic needs at least one character between the delimiters. A lone "*" (as in "2 * 3")
        // or an adjacent "__" falls through and is appended literally.
        if (end > i + 1) {
          withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(text.substring(i + 1, end)) }
          i = end + 1
          continue
        }
      }
    }
    // Any character not consumed by a marker branch is copied one at a time.
    append(text[i])
    i++
  }
}
