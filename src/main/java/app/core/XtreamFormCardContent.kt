/*
 * Renders the input fields of a source form card as a padded column whose middle section depends
 * on the mode flags, with a single M3U URL field as the fallback. Every field reads and writes
 * caller-owned MutableState, so typed text survives recomposition and mode changes. The caller
 * decides when errors appear through showErrors and whether the MAC is valid through isMacValid.
 * Until showErrors is true, no field is marked, whatever its content.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SettingsEthernet
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.outlined.Dns
import androidx.compose.material.icons.outlined.Label
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import norrarix.ott.R

@Composable
fun ColumnScope.XtreamFormCardContent(
    isPortalMode: Boolean, isMacValid: Boolean, isXtreamMode: Boolean,
    nameState: MutableState<String>,
    urlState: MutableState<String>,
    macState: MutableState<String>,
    usernameState: MutableState<String>,
    passwordState: MutableState<String>,
    showErrors: MutableState<Boolean>,
    passwordVisible: MutableState<Boolean>
) {
    // Although declared on ColumnScope, it lays out its own nested Column, so the 12 dp spacing
    // applies only among these fields, not to siblings in the caller's column.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Shown in every mode; it is flagged only when showErrors is true and the name is blank,
        // which includes whitespace such as "  ".
        ActionButton(
            value = nameState.value, onValueChange = { nameState.value = it },
            label = stringResource(R.string.xt_field_name),
            icon = Icons.Outlined.Label,
            isError = showErrors.value && nameState.value.isBlank(),
            placeholder = stringResource(R.string.xt_field_name_hint)
        )

        // Checked before isXtreamMode, so if both flags are true only the portal URL and MAC
        // fields appear.
        if (isPortalMode) {
            ActionButton(
                value = urlState.value, onValueChange = { urlState.value = it },
                label = stringResource(R.string.xt_field_portal_url),
                icon = Icons.Outlined.Dns,
                isError = showErrors.value && urlState.value.isBlank(),
                placeholder = "http://host:port/c/",
                keyboardType = KeyboardType.Uri
            )
            // The error state comes from the caller's isMacValid rather than from blankness, so an
            // empty MAC is marked whenever isMacValid is false.
            ActionButton(
                value = macState.value, onValueChange = { macState.value = it },
                label = stringResource(R.string.xt_field_mac),
                icon = Icons.Filled.SettingsEthernet,
                isError = showErrors.value && !isMacValid,
                placeholder = stringResource(R.string.xt_field_mac_hint),
                required = true
            )
            // The message also needs a non-blank MAC, so an empty field gets only the error
            // highlight, while a typed but invalid value also gets this text.
            if (showErrors.value && macState.value.isNotBlank() && !isMacValid) {
                Text(
                    text = stringResource(R.string.xt_field_mac_invalid),
                    color = ThemeColors.Error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        } else if (isXtreamMode) {
            // All three URL fields share urlState, so a URL typed in one mode is still there after
            // the mode flags change.
            ActionButton(
                value = urlState.value, onValueChange = { urlState.value = it },
                label = stringResource(R.string.xt_field_xtream_url),
                icon = Icons.Outlined.Dns,
                isError = showErrors.value && urlState.value.isBlank(),
                placeholder = "http://host:port",
                keyboardType = KeyboardType.Uri
            )
            ActionButton(
                value = usernameState.value, onValueChange = { usernameState.value = it },
                label = stringResource(R.string.xt_field_username),
                icon = Icons.Outlined.Person,
                isError = showErrors.value && usernameState.value.isBlank()
            )
            // The password is masked unless passwordVisible is true; the trailing button flips
            // that state, which recomposes both the mask and the icon.
            ActionButton(
                value = passwordState.value, onValueChange = { passwordState.value = it },
                label = stringResource(R.string.xt_field_password),
                icon = Icons.Outlined.Lock,
                isError = showErrors.value && passwordState.value.isBlank(),
                keyboardType = KeyboardType.Password,
                required = true,
                visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = {
                    IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                        // The icon shows the crossed-out eye while the password is visible, so it
                        // shows what a tap will do rather than the current state.
                        Icon(
                            imageVector = if (passwordVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                            contentDescription = null
                        )
                    }
                }
            )
        } else {
            // Used when neither portal nor Xtream mode is set, so this mode asks only for a name
            // and this URL.
            ActionButton(
                value = urlState.value, onValueChange = { urlState.value = it },
                label = stringResource(R.string.xt_field_m3u_url),
                icon = Icons.Outlined.Link,
                isError = showErrors.value && urlState.value.isBlank(),
                placeholder = "http://…/get.php?…&type=m3u_plus",
                keyboardType = KeyboardType.Uri,
                required = true
            )
        }
    }
}
