package ie.velledex

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import ie.velledex.data.PlantRepository
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Plants and In season tabs and the plant detail, on a screen tall enough to show every row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h2400dp")
class GuideTest {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    @Before
    fun setUp() = rule.start()

    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun searchCategoryAndInSeasonNarrowThePlantsList() {
        val search = rule.onNode(hasSetTextAction())
        search.performTextInput("COLL")
        assertTrue(rule.shows("Hazel"))
        assertFalse(rule.shows("Blackberry"))
        search.performTextInput("zzz")
        rule.onNodeWithText("No plants match. Try another search or category.").assertExists()
        search.performTextClearance()

        rule.tap("Leaves")
        assertEquals(listOf(false, true, true), listOf("Blackberry", "Nettle", "Wild garlic").map(rule::shows))
        rule.tap("All")
        rule.tap("In season now")
        val month = LocalDate.now().monthValue
        runBlocking { PlantRepository.plants(rule.activity) }.forEach {
            assertEquals(it.name, it.inSeason(month), rule.shows(it.name))
        }
    }

    @Test
    fun seasonPickerMovesBetweenMonthsAndGroupsFollowThePlantData() {
        rule.tap("In season")
        rule.showMonth("May")
        rule.onNodeWithText("5 in season").assertExists()
        // Best: the peaks of May (Pignut; Wild garlic's flowers), then the rest, each group A–Z.
        val order = listOf("At their best", "Pignut", "Wild garlic", "Also in season", "Dulse", "Elder", "Nettle")
        assertEquals(order, order.sortedBy(::top))
        rule.onNodeWithText("Back to this month").assertExists()

        rule.showMonth("January")
        rule.onNodeWithText("Nothing in this guide is in season this month. Try another month.").assertExists()
        rule.onNodeWithContentDescription("Previous month").performClick()
        rule.onNodeWithText("December").assertExists()
        rule.onNodeWithText("1 in season").assertExists()
        assertFalse(rule.shows("At their best"))
    }

    @Test
    fun tappingAPlantInEitherTabOpensIt() {
        rule.tap("Hazel")
        rule.onNodeWithText("Woods, hedges and the limestone scrub of the Burren.").assertExists()
        rule.back()
        rule.tap("In season")
        rule.showMonth("June")
        rule.tap("Elder")
        rule.onNodeWithText("Hedgerows, waste ground and woodland edges.").assertExists()
    }

    @Test
    fun plantDetailShowsItsSectionsAndBackReturnsToTheList() {
        rule.tap("Wild garlic")
        rule.onNodeWithText("Photo: Placeholder image").assertExists()
        rule.onNodeWithText("It has a toxic lookalike. Check the lookalikes below before you pick.").assertExists()
        rule.onNodeWithText("TOXIC").assertExists()
        rule.onNodeWithText("EDIBLE").assertExists()
        rule.onNodeWithContentDescription("In season: April, May, June").assertExists()
        rule.onNodeWithText("Best before the flowers open.").assertExists()
        assertEquals(top("Season and keep in a jar under oil"), top("3."), 0.5f)
        rule.onNodeWithText("Wild garlic pesto").assertExists()
        rule.back()
        rule.onNodeWithText("Wild garlic pesto").assertDoesNotExist()
        rule.onNodeWithText("Blackberry").assertExists()
    }
}
