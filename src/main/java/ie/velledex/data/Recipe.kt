/*
 * Serializable recipe in which only the title is required and every other field defaults to empty.
 */
package ie.velledex.data

import kotlinx.serialization.Serializable

@Serializable
data class Recipe(
    val title: String,
    val time: String = "",
    val ingredients: List<String> = emptyList(),
    val steps: List<String> = emptyList(),
)
