/*
 * Renders a recharge screen with two side-by-side columns: the current plan details on the left
 * and a tabbed renewal form on the right. RechargeScreen reads the shared LoginViewModel state to
 * decide which tabs exist and whether to show a spinner, a submission progress label or an error.
 * It owns the selected tab and the raw text of every input. The private composables below it are
 * stateless: they receive values and report changes through callbacks. A submit goes back up to
 * RechargeScreen, which picks the matching viewModel.login overload from the selected tab and
 * passes the caller's onSuccess through unchanged.
 */
package com.belbenix.playchannels.ui.profile

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belbenix.playchannels.data.model.PanelLoginType
import com.belbenix.playchannels.ui.login.LoginViewModel
import com.belbenix.playchannels.ui.theme.Black
import com.belbenix.playchannels.ui.theme.ButtonGray
import com.belbenix.playchannels.ui.theme.GrayText
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

@Composable
fun RechargeScreen(
    viewModel: LoginViewModel,
    planLabel: String,
    expirationDate: String,
    remainingDaysLabel: String,
    onSuccess: () -> Unit,
) {
    // Collecting the StateFlow as Compose state recomposes the screen on every emission, so
    // loading flags, config and errors always show the latest view-model values.
    val uiState by viewModel.uiState.collectAsState()
    val config = uiState.loginConfig

    // The list is rebuilt only when the config instance changes, and it always keeps the order
    // CODIGO then CONTA. It is empty when both methods are disabled.
    val enabledTabs = remember(config) {
        buildList {
            if (config.methods.codigo.enabled) add(PanelLoginType.CODIGO)
            if (config.methods.conta.enabled) add(PanelLoginType.CONTA)
        }
    }

    // Keyed on enabledTabs, so a new tab list discards the old selection and starts again at its
    // first entry. For example, with only CONTA enabled the screen opens on CONTA. An empty list
    // falls back to CODIGO so selectedTab is never null.
    var selectedTab by remember(enabledTabs) {
        mutableStateOf(enabledTabs.firstOrNull() ?: PanelLoginType.CODIGO)
    }
    // The three inputs are not keyed on the tab, so text typed under one tab survives switching to
    // the other and back.
    var accessCode by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    // Keep the selection on a tab that is still enabled.
    LaunchedEffect(enabledTabs) {
        // The isNotEmpty guard is required because first() throws on an empty list. With no tabs
        // enabled, the CODIGO fallback is left as it is.
        if (enabledTabs.isNotEmpty() && selectedTab !in enabledTabs) {
            selectedTab = enabledTabs.first()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Black),
        contentAlignment = Alignment.Center,
    ) {
        // While the login config is still loading, only the spinner is drawn. The form and any
        // error message stay hidden until it finishes.
        if (uiState.isConfigLoading) {
            CircularProgressIndicator(color = Red)
        } else {
            // widthIn caps the incoming maximum at 920dp before fillMaxWidth takes 88% of it. On
            // an 800dp-wide screen the row is 704dp. On a 1280dp screen the cap applies first,
            // giving 0.88 × 920 ≈ 810dp.
            Row(
                modifier = Modifier
                    .widthIn(max = 920.dp)
                    .fillMaxWidth(0.88f)
                    .padding(vertical = 24.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both columns use weight(1f), so they split the width left after the 1dp divider
                // equally. Their 28dp inner paddings keep text away from the divider.
                CurrentPlanColumn(
                    planLabel = planLabel,
                    expirationDate = expirationDate,
                    remainingDaysLabel = remainingDaysLabel,
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 28.dp),
                )

                // A thin vertical divider in translucent white, with a fixed 260dp height that
                // does not follow the height of either column.
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(260.dp)
                        .background(Color(0x33FFFFFF)),
                )

                // Tab changes and submits both clear the view-model error first, so a message from
                // one method is not left showing against the other.
                RechargeFormColumn(
                    enabledTabs = enabledTabs,
                    selectedTab = selectedTab,
                    accessCode = accessCode,
                    username = username,
                    password = password,
                    isLoading = uiState.isLoading,
                    onTabSelected = {
                        selectedTab = it
                        viewModel.clearError()
                    },
                    onAccessCodeChange = { accessCode = it },
                    onUsernameChange = { username = it },
                    onPasswordChange = { password = it },
                    onSubmit = {
                        viewModel.clearError()
                        when (selectedTab) {
                            // The code tab sends only the access code. Username and password stay
                            // in local state but are not passed.
                            PanelLoginType.CODIGO -> viewModel.login(
                                type = PanelLoginType.CODIGO,
                                onSuccess = onSuccess,
                                accessCode = accessCode,
                            )

                            // The account tab sends only the username and password. The access
                            // code is ignored even if it was typed.
                            PanelLoginType.CONTA -> viewModel.login(
                                type = PanelLoginType.CONTA,
                                onSuccess = onSuccess,
                                username = username,
                                password = password,
                            )
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 28.dp),
                )
            }

            // The error is overlaid at the bottom centre of the full-screen Box, not inside the
            // form. Because it sits in the else branch, it only appears once the config has
            // loaded.
            uiState.errorMessage?.let { error ->
                Text(
                    text = error,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 20.dp),
                    color = Red,
                    fontSize = 13.sp,
                )
            }
        }
    }
}

/**
 * Displays the three caller-supplied strings exactly as given, with no parsing or date formatting.
 * Each value sits under its own grey caption.
 */
@Composable
private fun CurrentPlanColumn(
    planLabel: String,
    expirationDate: String,
    remainingDaysLabel: String,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Plano atual",
            color = White,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Plano:",
                color = GrayText,
                fontSize = 13.sp,
            )
            Text(
                text = planLabel,
                color = White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Data de validade:",
                color = GrayText,
                fontSize = 13.sp,
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    text = expirationDate,
                    color = White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
                // When the label is blank, the spacer is dropped along with the text, so the
                // expiration date has no trailing 8dp gap.
                if (remainingDaysLabel.isNotBlank()) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = remainingDaysLabel,
                        color = Red,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}

/**
 * Stateless form. It draws one tab per enabled method and the body for selectedTab, and routes
 * every edit and click back through the callbacks. Both tab bodies share a single onSubmit, so the
 * caller decides which login runs.
 */
@Composable
private fun RechargeFormColumn(
    enabledTabs: List<PanelLoginType>,
    selectedTab: PanelLoginType,
    accessCode: String,
    username: String,
    password: String,
    isLoading: Boolean,
    onTabSelected: (PanelLoginType) -> Unit,
    onAccessCodeChange: (String) -> Unit,
    onUsernameChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Any tab other than CODIGO is labelled CONTA. With an empty list no tabs are drawn,
            // yet the body below still renders the fallback selected tab.
            enabledTabs.forEach { tab ->
                RechargeTab(
                    text = if (tab == PanelLoginType.CODIGO) "CÓDIGO" else "CONTA",
                    selected = selectedTab == tab,
                    onClick = { onTabSelected(tab) },
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Cross-fades bodies, fading in over 180ms and out over 140ms. The content lambda switches
        // on its own tab parameter rather than selectedTab, so the outgoing body keeps showing its
        // old tab while it fades.
        AnimatedContent(
            targetState = selectedTab,
            transitionSpec = {
                fadeIn(animationSpec = tween(180)) togetherWith
                    fadeOut(animationSpec = tween(140))
            },
            label = "recharge_tab",
        ) { tab ->
            when (tab) {
                PanelLoginType.CODIGO -> {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = "Renovar via código",
                            color = GrayText,
                            fontSize = 13.sp,
                        )
                        RechargeUnderlineField(
                            value = accessCode,
                            onValueChange = onAccessCodeChange,
                            placeholder = "Insira seu código de recarga",
                            icon = Icons.Outlined.Key,
                        )
                        // While a login is running, the button is disabled and its label changes.
                        // This is the only thing that blocks a second submit during the request.
                        RechargeActionButton(
                            label = if (isLoading) "Recarregando..." else "Recarregar",
                            enabled = !isLoading,
                            onClick = onSubmit,
                        )
                        Text(
                            text = "Insira um código de recarga e clique em Recarregar. Os dias restantes serão atualizados automaticamente.",
                            color = GrayText,
                            fontSize = 11.sp,
                            textAlign = TextAlign.Start,
                            lineHeight = 15.sp,
                        )
                    }
                }

                PanelLoginType.CONTA -> {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = "Entre com sua conta",
                            color = White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        Text(
                            text = "Comprou uma conta nova? Entre com o usuário e a senha para trocar para ela.",
                            color = GrayText,
                            fontSize = 11.sp,
                            lineHeight = 15.sp,
                        )
                        // KeyboardType only hints which on-screen keyboard to show. It does not
                        // stop non-numeric characters from reaching onUsernameChange.
                        RechargeUnderlineField(
                            value = username,
                            onValueChange = onUsernameChange,
                            placeholder = "Usuário",
                            icon = Icons.Outlined.Person,
                            keyboardType = KeyboardType.Number,
                        )
                        // The password is masked only on screen. The value held in state and sent
                        // to login is the plain text.
                        RechargeUnderlineField(
                            value = password,
                            onValueChange = onPasswordChange,
                            placeholder = "Senha",
                            icon = Icons.Outlined.Lock,
                            keyboardType = KeyboardType.NumberPassword,
                            isPassword = true,
                        )
                        // Shares isLoading with the code tab's button, so a request started from
                        // either tab disables both.
                        RechargeActionButton(
                            label = if (isLoading) "Entrando..." else "Entrar",
                            enabled = !isLoading,
                            onClick = onSubmit,
                        )
                    }
                }
            }
        }
    }
}

/**
 * A pill-shaped tab. Selection changes only the border (red vs translucent white) and the text
 * colour, not the layout. The clip comes before clickable so the ripple follows the rounded
 * corners.
 */
@Composable
private fun RechargeTab(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .border(
                width = 1.dp,
                color = if (selected) Red else Color(0x33FFFFFF),
                shape = RoundedCornerShape(8.dp),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = text,
            color = if (selected) White else GrayText,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.6.sp,
        )
    }
}

/**
 * Single-line text input with a leading red icon and a hand-drawn underline instead of a Material
 * field. A password field swaps in masking, and keyboardType sets the keyboard hint.
 */
@Composable
private fun RechargeUnderlineField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    icon: ImageVector,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Red,
            )
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                textStyle = TextStyle(
                    color = White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                ),
                visualTransformation = if (isPassword) {
                    PasswordVisualTransformation()
                } else {
                    VisualTransformation.None
                },
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                cursorBrush = SolidColor(Red),
                decorationBox = { innerTextField ->
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // The placeholder is drawn only while the value is empty. It shares the
                        // Box with the real text, so it disappears on the first typed character.
                        if (value.isEmpty()) {
                            Text(
                                text = placeholder,
                                color = GrayText,
                                fontSize = 14.sp,
                            )
                        }
                        // The decoration box must invoke innerTextField, or the field would show
                        // no text and could not be edited.
                        innerTextField()
                    }
                },
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        // A 1dp underline in a slightly brighter translucent white than the divider. It spans the
        // full row beneath both icon and text.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(Color(0x55FFFFFF)),
        )
    }
}

/**
 * Full-width, 44dp tall button built from a Box. The enabled flag only turns off clicks; the
 * ButtonGray background stays the same, so the caller's label change is the only visible busy
 * state.
 */
@Composable
private fun RechargeActionButton(
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(ButtonGray)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
