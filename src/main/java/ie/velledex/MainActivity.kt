/*
 * Hosts the whole Compose app inside ForagingTheme and lets the app's close button end the
 * activity through finish.
 */
package ie.velledex

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import ie.velledex.ui.ForagingApp
import ie.velledex.ui.theme.ForagingTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { ForagingTheme { ForagingApp(onCloseApp = ::finish) } }
    }
}
