/*
 * Links a note id and a reading type to a timestamp.
 */
package app.reading.model

class ReadingRecord constructor(
    val noteId: Int,
    val readingType: Int,
    timestamp: Long
) : Timestamped(timestamp)
