/*
 * Serializable tarot card with id, image and name resources, plus text set later.
 */
package app.reading.model

import java.io.Serializable
import kotlin.random.Random

class Card(
    index: Int,
    val cardId: String,
    val imageRes: Int,
    val nameRes: Int

) : Serializable {

    var enabled = true// Assume initially enabled
    /**
     * Returns 1 to 29; the upper bound is exclusive.
     */
    fun pickRandomNumber(): Int? {
        return Random.nextInt(1, 30)
    }
    lateinit var result: String
    lateinit var tag: String
}
