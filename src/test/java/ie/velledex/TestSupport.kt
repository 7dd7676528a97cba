package ie.velledex

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.rules.ActivityScenarioRule

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

fun AppRule.shows(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

fun AppRule.tap(text: String) = onNodeWithText(text).performClick()

/** Accepts the first-run notice and waits for the plant list. */
fun AppRule.start() {
    tap("I understand")
    waitUntil { shows("Blackberry") }
}

/** System Back, once the last tap has been composed. */
fun AppRule.back() {
    waitForIdle()
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
}

/** On the In season tab: steps the picker forward to [month] (e.g. "June"). */
fun AppRule.showMonth(month: String) = repeat(12) {
    if (!shows(month)) onNodeWithContentDescription("Next month").performClick()
}
