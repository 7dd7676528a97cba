/*
 * Fixed forage categories, each with a lookup key and a display label.
 */
package ie.velledex.data

/** Categories: leaves, flowers, berries, nuts, seaweed, roots/bulbs. */
enum class Category(val key: String, val label: String) {
    LEAF("leaf", "Leaves"),
    FLOWER("flower", "Flowers"),
    BERRY("berry", "Berries & fruit"),
    NUT("nut", "Nuts"),
    SEAWEED("seaweed", "Seaweed"),
    BULB("bulb", "Roots & bulbs");

    companion object {
        /**
         * Matching is exact and case-sensitive; any unknown key yields LEAF instead of failing.
         */
        fun of(key: String): Category = entries.firstOrNull { it.key == key } ?: LEAF
    }
}
