/*
 * Immutable filter state whose defaults are an empty query, a null category and inSeasonOnly off.
 */
package ie.velledex.ui.screens

import ie.velledex.data.Category

internal data class ListFilter(
    val query: String = "",
    val category: Category? = null,
    val inSeasonOnly: Boolean = false,
)
