package ie.velledex

import android.content.ContextWrapper
import android.content.res.AssetManager
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ie.velledex.data.PlantRepository
import ie.velledex.ui.ForagingApp
import java.io.IOException
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start, the first-run notice, About, the close confirmation and Back, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheNoticeOverThePlantsTab() {
        rule.waitUntil { rule.shows("Blackberry") }
        rule.onNode(isDialog()).assertExists()
        rule.onNodeWithText("Plants").assertIsSelected()
    }

    @Test
    fun plantsThatCantBeLoadedShowTheErrorText() {
        PlantRepository::class.java.getDeclaredField("cached").apply { isAccessible = true }.set(null, null)
        val noAssets = object : ContextWrapper(rule.activity) {
            override fun getAssets(): AssetManager = throw IOException("no assets")
        }
        rule.runOnUiThread {
            rule.activity.setContent { CompositionLocalProvider(LocalContext provides noAssets) { ForagingApp {} } }
        }
        rule.waitUntil { rule.shows("The plant guide couldn't be loaded. Please reinstall the app.") }
    }

    @Test
    fun acceptedNoticeIsNotShownOnTheNextLaunch() {
        rule.start()
        rule.onNode(isDialog()).assertDoesNotExist()
        rule.activityRule.scenario.recreate()
        rule.waitUntil { rule.shows("Blackberry") }
        rule.onNode(isDialog()).assertDoesNotExist()
    }

    @Test
    fun closingTheNoticeClosesTheApp() {
        val activity = rule.activity
        rule.tap("Close app")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aboutOpensFromTheTopBarAndClosesWithItsArrowAndWithBack() {
        rule.start()
        rule.onNodeWithContentDescription("About").performClick()
        rule.onNodeWithText("Version ${BuildConfig.VERSION_NAME}").assertExists()
        rule.onNodeWithText("Placeholder image").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Version ${BuildConfig.VERSION_NAME}").assertDoesNotExist()
        rule.onNodeWithContentDescription("About").performClick()
        rule.back()
        rule.onNodeWithText("Version ${BuildConfig.VERSION_NAME}").assertDoesNotExist()
    }

    @Test
    fun closeAsksFirstThenCancelStaysAndOkCloses() {
        rule.start()
        val activity = rule.activity
        rule.onNodeWithContentDescription("Close app").performClick()
        rule.tap("Cancel")
        rule.onNodeWithText("Close the app?").assertDoesNotExist()
        assertFalse(activity.isFinishing)
        rule.onNodeWithContentDescription("Close app").performClick()
        rule.tap("OK")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backClosesAboutThenThePlantThenReturnsToPlantsThenCloses() {
        rule.start()
        val activity = rule.activity
        rule.tap("In season")
        rule.showMonth("September")
        rule.onNodeWithContentDescription("About").performClick()
        rule.back()
        rule.onNodeWithText("Version ${BuildConfig.VERSION_NAME}").assertDoesNotExist()
        rule.tap("Blackberry")
        rule.onNodeWithText("Habitat").assertExists()
        rule.back()
        rule.onNodeWithText("Habitat").assertDoesNotExist()
        rule.onNodeWithText("In season").assertIsSelected()
        rule.back()
        rule.onNodeWithText("Plants").assertIsSelected()
        assertFalse(activity.isFinishing)
        rule.back()
        assertTrue(activity.isFinishing)
    }
}
