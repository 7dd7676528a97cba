/*
 * A serializable lookalike record whose danger text decides its toxicity.
 */
package ie.velledex.data

import kotlinx.serialization.Serializable

@Serializable
data class Lookalike(
    val name: String,
    val danger: String = "harmless",
    val tell: String = "",
    val photo: String = "",
) {
    /**
     * Only "toxic", in any letter case, counts as toxic.
     */
    val isToxic: Boolean get() = danger.equals("toxic", ignoreCase = true)
}
