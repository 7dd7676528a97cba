package ie.velledex.data

import kotlinx.serialization.Serializable

/** One harvest window: a part, the months it's in season, and when it peaks. */
@Serializable
data class Harvest(
    val part: String,
    val months: List<Int> = emptyList(),
    val peak: List<Int> = emptyList(),
    val note: String = "",
)
