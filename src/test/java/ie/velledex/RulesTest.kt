package ie.velledex

import ie.velledex.data.Category
import ie.velledex.data.Harvest
import ie.velledex.data.Lookalike
import ie.velledex.data.Plant
import ie.velledex.ui.components.pickNowText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that the lists, the season view and the detail rest on. */
class RulesTest {
    private val garlic = Plant(
        "wild-garlic", "Wild garlic", months = listOf(2, 3, 4, 5, 6), peak = listOf(3, 4),
        harvests = listOf(Harvest("Young leaves", listOf(2, 3, 4, 5), listOf(3, 4)), Harvest("Flowers", listOf(4, 5, 6), listOf(5))),
    )
    private val sloe = Plant("sloe", "Sloe", months = listOf(9, 10, 11, 12), peak = listOf(10, 11))

    @Test
    fun seasonsComeFromTheHarvestsWhenGivenElseFromTheTopLevel() {
        assertTrue(garlic.inSeason(6))
        assertFalse(garlic.inSeason(7))
        assertTrue(garlic.isPeak(5))
        assertEquals(listOf("Young leaves", "Flowers"), garlic.partsInSeason(4))
        assertTrue(sloe.inSeason(12))
        assertFalse(sloe.isPeak(12))
        assertEquals(emptyList<String>(), sloe.partsInSeason(12))
    }

    @Test
    fun pickNowTextNamesThePartsInSeasonOrNothing() {
        assertEquals("Young leaves, flowers", pickNowText(garlic, 4))
        assertNull(pickNowText(garlic, 8))
        assertNull(pickNowText(sloe, 12))
    }

    @Test
    fun categoryKeysAndToxicityMatchAsDocumented() {
        assertEquals(Category.SEAWEED, Category.of("seaweed"))
        assertEquals(Category.LEAF, Category.of("Seaweed"))
        assertEquals(Category.LEAF, Category.of("moss"))
        assertTrue(Lookalike("Lords-and-ladies", "Toxic").isToxic)
        assertFalse(Lookalike("Three-cornered garlic", "poisonous").isToxic)
    }
}
