package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Buttons, icon badges and the text field of the Xtream forms and option cards. */
object ActionButton {
    /** Form field with a leading icon; [required] marks the form's final field, whose IME action is Done. */
    @Composable
    operator fun invoke(
        value: String,
        onValueChange: (String) -> Unit,
        label: String,
        icon: ImageVector,
        isError: Boolean,
        placeholder: String? = null,
        keyboardType: KeyboardType = KeyboardType.Text,
        required: Boolean = false,
        visualTransformation: VisualTransformation = VisualTransformation.None,
        trailingIcon: (@Composable () -> Unit)? = null,
    ) {
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(label) },
            placeholder = placeholder?.let { { Text(it, color = Color.White.copy(alpha = 0.35f)) } },
            leadingIcon = { Icon(icon, contentDescription = null) },
            trailingIcon = trailingIcon,
            isError = isError,
            singleLine = true,
            visualTransformation = visualTransformation,
            keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType,
                imeAction = if (required) ImeAction.Done else ImeAction.Next,
            ),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = ThemeColors.primary,
                focusedLabelColor = ThemeColors.primary,
                cursorColor = ThemeColors.primary,
            ),
        )
    }

    /** Clickable option card: icon, title, subtitle and a chevron (see OptionCardContent). */
    @JvmStatic
    @Composable
    fun ActionButtonWithIcon(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
        Card(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = ThemeColors.surfaceVariant),
        ) {
            // The body is the card's compiled content lambda, run with this composer.
            OptionCardContent(icon, title, subtitle)(this, currentComposer, 0)
        }
    }

    /** White icon on a rounded square of [containerColor]. */
    @Composable
    fun AccentIcon(imageVector: ImageVector, containerColor: Color) {
        Box(
            Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(containerColor),
            contentAlignment = Alignment.Center,
        ) {
            Icon(imageVector, contentDescription = null, tint = Color.White, modifier = Modifier.size(24.dp))
        }
    }

    /** Inline chip shown after the restore card's title when the playlist is already in use. */
    @Composable
    fun TvCardAction() {
        Text(
            text = "Active",
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(ThemeColors.primary)
                .padding(horizontal = 8.dp, vertical = 2.dp),
        )
    }

    /**
     * Called with the caller's composer, changed and default flags; the badge joins that
     * composition. [tinted] puts the icon on a square of its own colour at low alpha.
     */
    @Composable
    fun iconBadge(icon: ImageVector, tint: Color, tinted: Boolean, composer: Composer, changed: Int, defaults: Int) {
        Box(
            Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (tinted) tint.copy(alpha = 0.14f) else Color.Transparent),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(24.dp))
        }
    }
}
