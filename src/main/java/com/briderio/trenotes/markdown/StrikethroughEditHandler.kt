/*
 * Applies a strikethrough style to text wrapped in double-tilde delimiters while a note is edited
 * with the Markwon editor. configurePersistedSpans registers a factory so persistedSpans can
 * supply a StrikethroughSpan. handleMarkdownSpan then places that span over the delimited range
 * that starts at the markdown span's position.
 */
package com.briderio.trenotes.markdown

import android.text.Editable
import android.text.Spannable
import android.text.style.StrikethroughSpan

import io.noties.markwon.editor.AbstractEditHandler
import io.noties.markwon.editor.MarkwonEditorUtils
import io.noties.markwon.editor.PersistedSpans

class StrikethroughEditHandler : AbstractEditHandler<StrikethroughSpan>() {
    override fun configurePersistedSpans(builder: PersistedSpans.Builder) {
        builder.persistSpan(StrikethroughSpan::class.java) {
            StrikethroughSpan()
        }
    }
    override fun handleMarkdownSpan(
        persistedSpans: PersistedSpans, editable: Editable, input: String,
        span: StrikethroughSpan, spanStart: Int, spanTextLength: Int
    ) {
        val delimiters = "~~"
        // Returns early, leaving the text unstyled, when no matching pair of ~~ delimiters is
        // found from spanStart.
        val match =
            MarkwonEditorUtils.findDelimited(input, spanStart, delimiters) ?: return
        editable.setSpan(
            persistedSpans[StrikethroughSpan::class.java],
            match.start(),
            match.end(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    override fun markdownSpanType(): Class<StrikethroughSpan> {
        return StrikethroughSpan::class.java
    }
}
