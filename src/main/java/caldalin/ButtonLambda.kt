package caldalin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import icons.AppIcons

// Button content: an icon followed by its label.
internal val starButtonContent: @Composable RowScope.() -> Unit = {
    Icon(AppIcons.caldaLin, contentDescription = null)
    Text(stringResource(2131755681), modifier = Modifier.padding(start = 8.dp))
}
