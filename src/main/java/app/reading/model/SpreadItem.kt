/*
 * Plain data for one spread: id, title, description, image and number.
 */
package app.reading.model

class SpreadItem constructor(
    val id: Int,
    val name: String,
    val des: String,
    val imageRes: Int,
    val number: Int
)
