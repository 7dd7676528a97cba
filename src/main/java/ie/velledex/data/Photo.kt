/*
 * Serializable photo record: a source string plus an optional credit.
 */
package ie.velledex.data

import kotlinx.serialization.Serializable

/**
 * Because credit has a default, input without a credit field still decodes.
 */
@Serializable
data class Photo(
    val src: String,
    val credit: String = ""
)
