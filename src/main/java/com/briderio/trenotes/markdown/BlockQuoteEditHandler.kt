/*
 * Markwon editor handler that, for each block quote span Markwon reports, sets a persisted
 * BlockQuoteSpan over the raw quoted lines in the editable, so the editor shows quote styling
 * while typing.
 */
package com.briderio.trenotes.markdown

import android.text.Editable
import android.text.Spanned
import io.noties.markwon.Markwon
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.core.spans.BlockQuoteSpan
import io.noties.markwon.editor.EditHandler
import io.noties.markwon.editor.PersistedSpans

class BlockQuoteEditHandler : EditHandler<BlockQuoteSpan> {
    private var theme: MarkwonTheme? = null

    public override fun init(markwon: Markwon) {
        // init must run before the persisted span factory is used, since that factory reads theme
        // with !!.
        theme = markwon.configuration().theme()
    }

    public override fun configurePersistedSpans(builder: PersistedSpans.Builder) {
        builder.persistSpan(
            BlockQuoteSpan::class.java
        ) { BlockQuoteSpan(theme!!) }
    }

    public override fun handleMarkdownSpan(
        persistedSpans: PersistedSpans,
        editable: Editable,
        input: String,
        span: BlockQuoteSpan,
        spanStart: Int,
        spanTextLength: Int
    ) {
        // The quoted text starts after its '>' marker, so the span begins at the start of that
        // line and runs over the following lines that also start with '>'.
        val start = input.lastIndexOf('\n', spanStart - 1) + 1
        // Example: input "a\n> b\n> c\nd" with spanStart 4 gives start 2; "> b" and "> c" match,
        // end becomes 9, "d" ends the loop, so the span covers "> b\n> c" without the last
        // newline.
        var end = start
        var lineStart = start
        while (lineStart < input.length) {
            val lineEnd = input.indexOf('\n', lineStart).let { if (it < 0) input.length else it }
            if (!input.substring(lineStart, lineEnd).trimStart().startsWith(">"))
                break
            end = lineEnd
            lineStart = lineEnd + 1
        }
        // No marker found: no span is set.
        if (end > start) {
            editable.setSpan(
                persistedSpans[BlockQuoteSpan::class.java],
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    public override fun markdownSpanType(): Class<BlockQuoteSpan> {
        return BlockQuoteSpan::class.java
    }
}
