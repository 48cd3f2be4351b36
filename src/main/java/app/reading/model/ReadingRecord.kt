package app.reading.model

/**
 * The timestamp is passed through to Timestamped. The other values are stored as given.
 */
class ReadingRecord constructor(
    val spreadId: Int,
    val cardCount: Int,
    timestamp: Long
) : Timestamped(timestamp)
