/*
 * Keeps two shared composable lambdas for showing a snackbar: snackbarContent draws each
 * SnackbarData as a horizontally padded Snackbar with centred, full-width message text and a
 * dismiss button, and it takes that button's content from closeButtonLabel.
 */
@file:Suppress("ktlint")

package love.forte.tools.ff.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

internal object FfSnackbar {
  /**
   * Clicking the dismiss button calls dismiss on the same SnackbarData it was given; the button
   * text uses the theme's inversePrimary colour.
   */
  internal var snackbarContent: @Composable (SnackbarData) -> Unit = 
      { data: SnackbarData ->
        Snackbar(
          modifier = Modifier.padding(horizontal = 16.dp),
          dismissAction = {
            TextButton(onClick = {
              data.dismiss()
            }, colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.inversePrimary), content =
                    FfSnackbar.closeButtonLabel
            )
          },
          content = {
            Text(text = data.visuals.message, modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center)
          }
        )
      }
  
  /**
   * Reassigning this var changes the dismiss label of snackbars composed afterwards, because
   * snackbarContent reads it each time the dismiss action composes.
   */
  internal var closeButtonLabel: @Composable RowScope.() -> Unit = 
      {
        Text(text = "关闭")
      }
}
