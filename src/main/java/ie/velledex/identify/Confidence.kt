/*
 * Three confidence levels, each paired with a readable label string.
 */
package ie.velledex.identify

enum class Confidence(val label: String) {
    HIGH("High confidence"),
    MEDIUM("Medium confidence"),
    LOW("Low confidence"),
}
