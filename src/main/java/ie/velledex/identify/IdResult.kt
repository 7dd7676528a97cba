/*
 * A closed set of identification outcomes: a detailed Match, not a plant, not connected, or a
 * failure with a message.
 */
package ie.velledex.identify

sealed interface IdResult {
    /**
     * Only name is required; plantId may be null and confidence defaults to LOW.
     */
    data class Match(
        val plantId: String?,
        val name: String,
        val latin: String = "",
        val confidence: Confidence = Confidence.LOW,
        val reasons: List<String> = emptyList(),
        val checkNext: List<String> = emptyList(),
        val alternatives: List<String> = emptyList(),
    ) : IdResult

    data object NotAPlant : IdResult
    data object NotConnected : IdResult
    data class Failed(val message: String) : IdResult
}
