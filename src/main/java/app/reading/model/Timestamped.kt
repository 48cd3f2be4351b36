/*
 * Base type holding a Long timestamp, extended by ReadingRecord and FormattedTimestamp.
 */
package app.reading.model

open class Timestamped(val timestamp: Long)
