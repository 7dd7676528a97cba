/*
 * Keeps the first-run safety notice. Acceptance is one boolean in private SharedPreferences, false
 * until setAcceptedDisclaimer writes true, and nothing here ever writes false. DisclaimerDialog
 * shows the notice and hands its two button taps to the caller. SAFETY_TEXT is shared with the
 * About page's Safety card.
 */
package ie.velledex.ui.screens

import android.content.Context
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** The same SharedPreferences file that PhotoFolder keeps its choice in. */
private const val PREFS = "foraging_ireland"
private const val KEY_ACCEPTED = "disclaimer_accepted"

internal const val SAFETY_TEXT =
    "Never eat a wild plant unless you are completely sure what it is: some lookalikes are deadly. " +
        "This app is a guide, not a sure identification. If in doubt, leave it out."

fun hasAcceptedDisclaimer(context: Context): Boolean =
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ACCEPTED, false)

fun setAcceptedDisclaimer(context: Context) {
    // apply updates the in-memory preferences at once and writes to disk in the background. So
    // hasAcceptedDisclaimer called straight afterwards already returns true.
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ACCEPTED, true).apply()
}

/** The first-run safety notice. Only its buttons end it: tapping outside or Back does nothing. */
@Composable
fun DisclaimerDialog(onAccept: () -> Unit, onClose: () -> Unit) {
    AlertDialog(
        onDismissRequest = {},
        title = { Text("Before you forage") },
        text = { Text(SAFETY_TEXT) },
        confirmButton = { TextButton(onClick = onAccept) { Text("I understand") } },
        dismissButton = { TextButton(onClick = onClose) { Text("Close app") } },
    )
}
