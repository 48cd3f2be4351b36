/*
 * Formats its timestamp once, at construction; a null result from formatDate throws.
 */
package app.reading.model

import com.teldavan.cardmaster.utils.ThemeUtils

open class FormattedTimestamp(timestamp: Long) : Timestamped(timestamp) {

    val formattedDate: String

    init {
        formattedDate =
            ThemeUtils.formatDate(timestamp, "dd, MM, yyyy")!!
    }
}
