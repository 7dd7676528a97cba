package ie.velledex.data

import kotlinx.serialization.Serializable

/** Top-level shape of assets/plants.json. */
@Serializable
data class PlantLibrary(
    val version: Int = 1,
    val region: String = "Ireland",
    val plants: List<Plant> = emptyList(),
)
