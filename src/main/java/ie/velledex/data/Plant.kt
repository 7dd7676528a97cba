package ie.velledex.data

import kotlinx.serialization.Serializable

/**
 * Every field but id and name has a default, so serialized records may omit them. A plant with no
 * harvests gets one synthetic season with a blank part, which is why partsInSeason then returns
 * empty; with empty months as well, inSeason is false for every month. Month checks are plain list
 * membership.
 */
@Serializable
data class Plant(
    val id: String,
    val name: String,
    val irish: String = "",
    val latin: String = "",
    val category: String = "leaf",
    val months: List<Int> = emptyList(),  // months the plant is around
    val peak: List<Int> = emptyList(),
    /** Per-part harvest windows, e.g. young leaves vs flowers. Empty when there
     *  is only one common part — the top-level [months]/[peak] then apply. */
    val harvests: List<Harvest> = emptyList(),
    val habitat: String = "",
    val identify: List<String> = emptyList(),
    val lookalikes: List<Lookalike> = emptyList(),
    val parts: String = "",
    val benefits: List<String> = emptyList(),
    val prepare: List<String> = emptyList(),
    val recipes: List<Recipe> = emptyList(),
    val tips: List<String> = emptyList(),
    val lore: String = "",
    val photos: List<Photo> = emptyList()
) {
    /** Primary picture, or null when there is nothing to draw. */
    val mainPhoto: String? get() = photos.firstOrNull()?.src

    /** Per-part harvest windows, defaulting to a single top-level entry so
     *  callers never branch on whether [harvests] is populated. */
    val seasons: List<Harvest>
        get() = harvests.ifEmpty { listOf(Harvest("", months, peak)) }

    /** True when the plant is around (any part) in this calendar month. */
    fun inSeason(month: Int) = seasons.any { month in it.months }

    /** True when this month is a peak month for any part. */
    fun isPeak(month: Int) = seasons.any { month in it.peak }

    /** The parts in season this month, e.g. ["young leaves", "flower buds"].
     *  Empty when only the top-level season applies. */
    fun partsInSeason(month: Int): List<String> =
        seasons.filter { month in it.months }.map { it.part }.filter { it.isNotBlank() }

    /** True if any lookalike is toxic. */
    val hasToxicLookalike: Boolean get() = lookalikes.any { it.isToxic }
}
