/*
 * Renders a login screen that offers up to two login methods, account (username and password) and
 * code, based on the PanelLoginConfig inside the view model's uiState. LoginScreen collects that
 * state, derives which tabs are enabled and which one is selected, and keeps the typed text in its
 * own remembered state. It passes all of this down to LoginFormCard, which draws the tabs, the
 * fields for the current tab and the action button. Pressing the button clears any error and calls
 * viewModel.login with the fields of the selected tab, forwarding onLoginSuccess. A non-blank
 * errorMessage fades in at the bottom, and the private helpers build the tab list, pick the
 * default tab and map a tab to its method config.
 */
package com.belbenix.playchannels.ui.login

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belbenix.playchannels.data.model.PanelLoginConfig
import com.belbenix.playchannels.data.model.PanelLoginMethod
import com.belbenix.playchannels.data.model.PanelLoginType
import com.belbenix.playchannels.ui.common.AppLogo
import com.belbenix.playchannels.ui.common.LoginBackground
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

private val LoginInputHint = Color(0x88FFFFFF)
private val LoginSubtitle = Color(0xCCFFFFFF)
private val LoginTabText = Color(0xFFEEEEEE)
/**
 * Declared internal rather than private, so other files in the same module can reuse this accent;
 * here it marks selected tabs, focused fields, the cursor and the progress spinner.
 */
internal val LoginFocusedRed = Red
/**
 * Used for both the clip and the border of the card, so the outline follows the clipped 18dp
 * corners exactly.
 */
private val LoginCardShape = RoundedCornerShape(18.dp)

@Composable
fun LoginScreen(
    viewModel: LoginViewModel,
    onLoginSuccess: () -> Unit
) {
    // collectAsState recomposes this function on every emission, and the snapshot read here drives
    // the card, while the error text gets its own State below.
    val uiState by viewModel.uiState.collectAsState()
    val loginConfig = uiState.loginConfig
    // Keyed on loginConfig, so the list is rebuilt only when a config that differs by equality
    // arrives, not on every loading or error change.
    val enabledTabs = remember(loginConfig) { buildEnabledTabs(loginConfig) }
    // Keying on the config and the tab list means a new config resets the selection to its
    // configured default and drops the user's earlier choice; the typed text below is not keyed,
    // so it survives that reset.
    var selectedTab by remember(loginConfig, enabledTabs) {
        mutableStateOf(resolveDefaultTab(loginConfig, enabledTabs))
    }
    // Username, password and code are held separately, so switching from CONTA to CODIGO and back
    // keeps what was typed in each.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var accessCode by remember { mutableStateOf("") }

    // Moves the selection to the first enabled tab if the current one is no longer offered; an
    // empty list is skipped because first() would throw, and the card then shows its no-methods
    // message instead.
    LaunchedEffect(enabledTabs) {
        if (enabledTabs.isNotEmpty() && selectedTab !in enabledTabs) {
            selectedTab = enabledTabs.first()
        }
    }

    LoginBackground(modifier = Modifier.fillMaxSize(), gridAlpha = 0.28f) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Decorative glow: size(360dp) then end padding of 80dp leaves a 280x360 drawing area,
            // so the circle's radius is 280 (minDimension) and the gradient centre sits at (84,
            // 108), inside the box's top-left region.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(360.dp)
                    .padding(end = 80.dp)
                    .drawBehind {
                        drawCircle(
                            brush = Brush.radialGradient(
                                colors = listOf(Color(0x44E50914), Color.Transparent),
                                center = Offset(size.width * 0.3f, size.height * 0.3f),
                                radius = size.minDimension
                            )
                        )
                    }
            )

            // Arrangement.End pushes both the logo column and the card to the right edge, inside
            // 48dp side and 28dp vertical margins.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 48.dp, vertical = 28.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The logo column is capped at 510dp and keeps 40dp clear of the card.
                Column(
                    modifier = Modifier
                        .padding(end = 40.dp)
                        .widthIn(max = 510.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppLogo(
                        minWidth = 262.dp,
                        height = 450.dp
                    )
                    Spacer(Modifier.height(22.dp))
                    LoginFooter()
                }

                // The card is capped at 380dp wide; the remembered field values and their setters
                // are passed down so the card itself holds no input state.
                LoginFormCard(
                    modifier = Modifier.widthIn(max = 380.dp),
                    config = loginConfig,
                    uiState = uiState,
                    enabledTabs = enabledTabs,
                    selectedTab = selectedTab,
                    username = username,
                    password = password,
                    accessCode = accessCode,
                    onTabSelected = {
                        selectedTab = it
                        viewModel.clearError()
                    },
                    onUsernameChange = { username = it },
                    onPasswordChange = { password = it },
                    onAccessCodeChange = { accessCode = it },
                    onLogin = {
                        viewModel.clearError()
                        when (selectedTab) {
                            // Exhaustive over the two tab types: the account login sends only
                            // username and password, and the code login below sends only the
                            // access code, so text left in the other tab's fields is not
                            // submitted.
                            PanelLoginType.CONTA -> viewModel.login(
                                type = PanelLoginType.CONTA,
                                username = username,
                                password = password,
                                onSuccess = onLoginSuccess
                            )
                            PanelLoginType.CODIGO -> viewModel.login(
                                type = PanelLoginType.CODIGO,
                                accessCode = accessCode,
                                onSuccess = onLoginSuccess
                            )
                        }
                    }
                )
            }

            // Shown only while errorMessage is non-null and not blank, with 200ms fades in both
            // directions; an empty or whitespace message keeps it hidden.
            AnimatedVisibility(
                visible = !uiState.errorMessage.isNullOrBlank(),
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 28.dp),
                enter = fadeIn(tween(200)),
                exit = fadeOut(tween(200))
            ) {
                // A second collectAsState on the same flow hands the child a State object it reads
                // itself, instead of the uiState value captured above.
                LoginScreenAnimatedErrorText(uiState = viewModel.uiState.collectAsState())
            }
        }
    }
}

/**
 * Draws the card: title and subtitle always, then one of three bodies, a spinner while the config
 * loads, a message when no method is enabled, or the tabs, fields and login button.
 */
@Composable
private fun LoginFormCard(
    modifier: Modifier = Modifier,
    config: PanelLoginConfig,
    uiState: LoginUiState,
    enabledTabs: List<PanelLoginType>,
    selectedTab: PanelLoginType,
    username: String,
    password: String,
    accessCode: String,
    onTabSelected: (PanelLoginType) -> Unit,
    onUsernameChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onAccessCodeChange: (String) -> Unit,
    onLogin: () -> Unit
) {
    // clip comes before background and border so the gradient fill stays inside the rounded
    // corners; padding comes before verticalScroll, so the 28/24dp inset stays fixed while the
    // content scrolls inside it.
    Column(
        modifier = modifier
            .clip(LoginCardShape)
            .background(
                brush = Brush.verticalGradient(
                    listOf(Color(0xF012121A), Color(0xD80A0A10))
                )
            )
            .border(
                width = 1.dp,
                brush = Brush.verticalGradient(
                    listOf(Color(0x55FFFFFF), Color(0x18FFFFFF), Color(0x33E50914))
                ),
                shape = LoginCardShape
            )
            .padding(horizontal = 28.dp, vertical = 24.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = config.title,
            color = White,
            fontSize = 28.sp,
            fontWeight = FontWeight.SemiBold
        )

        Spacer(Modifier.height(5.dp))

        Text(
            text = config.subtitle,
            color = LoginSubtitle,
            fontSize = 14.sp,
            lineHeight = 20.sp
        )

        // Branch order matters: loading wins even when tabs exist, and the empty-tab message is
        // shown only after loading ends.
        when {
            uiState.isConfigLoading -> {
                Spacer(Modifier.height(32.dp))
                CircularProgressIndicator(color = LoginFocusedRed)
            }
            // The message reads that no login method is active on the panel.
            enabledTabs.isEmpty() -> {
                Spacer(Modifier.height(32.dp))
                Text(
                    text = "Nenhum método de login está ativo no painel.",
                    color = LoginSubtitle,
                    fontSize = 14.sp
                )
            }
            else -> {
                Spacer(Modifier.height(18.dp))

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // One pill per enabled tab, always in CONTA then CODIGO order, labelled with
                    // the tab text from that method's config.
                    enabledTabs.forEach { tab ->
                        LoginTabPill(
                            text = tabMethod(config, tab).tab,
                            selected = selectedTab == tab,
                            onClick = { onTabSelected(tab) }
                        )
                    }
                }

                Spacer(Modifier.height(18.dp))

                // The sublabel follows the selected tab, so it changes immediately on a tab switch
                // while the fields below are still fading.
                Text(
                    text = tabMethod(config, selectedTab).sublabel,
                    color = LoginTabText,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    letterSpacing = 0.5.sp
                )

                Spacer(Modifier.height(12.dp))

                // The content lambda branches on its own tab argument rather than selectedTab, so
                // during the 220ms fade-in and 180ms fade-out the outgoing tab keeps showing its
                // own fields.
                AnimatedContent(
                    targetState = selectedTab,
                    transitionSpec = {
                        fadeIn(tween(220)) togetherWith fadeOut(tween(180))
                    },
                    label = "login_tab_content"
                ) { tab ->
                    Column(
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        when (tab) {
                            PanelLoginType.CONTA -> {
                                LoginInputField(
                                    value = username,
                                    onValueChange = onUsernameChange,
                                    placeholder = "Usuário",
                                    icon = Icons.Outlined.Person,
                                    keyboardType = KeyboardType.Number
                                )
                                LoginInputField(
                                    value = password,
                                    onValueChange = onPasswordChange,
                                    placeholder = "Senha",
                                    icon = Icons.Outlined.Lock,
                                    keyboardType = KeyboardType.NumberPassword,
                                    isPassword = true
                                )
                            }
                            PanelLoginType.CODIGO -> {
                                // Uses the code method's configured placeholder and falls back to
                                // the grouped-digit pattern when that value is null.
                                LoginInputField(
                                    value = accessCode,
                                    onValueChange = onAccessCodeChange,
                                    placeholder = tabMethod(config, tab).placeholder
                                        ?: "0000-0000-0000-0000",
                                    icon = Icons.Outlined.Key,
                                    keyboardType = KeyboardType.Text
                                )
                            }
                        }
                    }
                }

                Spacer(Modifier.height(22.dp))

                // While isLoading is true the label switches to "Conectando..." and the button is
                // disabled, which blocks a second login call until the state clears.
                LoginActionButton(
                    text = if (uiState.isLoading) "Conectando..." else "Entrar",
                    enabled = !uiState.isLoading,
                    onClick = onLogin
                )
            }
        }
    }
}

@Composable
private fun LoginFooter(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Versão 1.0",
            color = LoginSubtitle,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Builds the tabs in a fixed CONTA-then-CODIGO order from each method's enabled flag; the config's
 * defaultTab has no effect on the order, and with both flags off the list is empty.
 */
private fun buildEnabledTabs(config: PanelLoginConfig): List<PanelLoginType> {
    val tabs = mutableListOf<PanelLoginType>()
    if (config.methods.conta.enabled) {
        tabs += PanelLoginType.CONTA
    }
    if (config.methods.codigo.enabled) {
        tabs += PanelLoginType.CODIGO
    }
    return tabs
}

/**
 * Picks the starting tab: the configured key if it maps to an enabled tab, otherwise the first
 * enabled tab; for example, a default of CODIGO with only CONTA enabled yields CONTA. With no
 * enabled tabs it returns CONTA, which is never shown because the card replaces the tabs with a
 * message.
 */
private fun resolveDefaultTab(
    config: PanelLoginConfig,
    enabledTabs: List<PanelLoginType>
): PanelLoginType {
    val configuredDefault = PanelLoginType.fromKey(config.defaultTab)
    return when {
        configuredDefault != null && configuredDefault in enabledTabs -> configuredDefault
        enabledTabs.isNotEmpty() -> enabledTabs.first()
        else -> PanelLoginType.CONTA
    }
}

/**
 * Maps a tab to its method entry in the config, which supplies the pill label, the sublabel and,
 * for the code tab, the placeholder.
 */
private fun tabMethod(
    config: PanelLoginConfig,
    tab: PanelLoginType
): PanelLoginMethod {
    return when (tab) {
        PanelLoginType.CONTA -> config.methods.conta
        PanelLoginType.CODIGO -> config.methods.codigo
    }
}

/**
 * Tab button; focusable and clickable share one interaction source, so keyboard or directional
 * focus drives the highlight, and indication = null removes the default press effect. Selected
 * takes precedence over focused for both the gradient and the border, and text turns white when
 * either applies.
 */
@Composable
private fun LoginTabPill(
    text: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val highlighted = selected || focused

    val gradient = when {
        selected -> Brush.verticalGradient(listOf(Color(0x33E50914), Color(0x18E50914)))
        focused -> Brush.verticalGradient(listOf(Color(0x33C62828), Color(0x18C62828)))
        else -> Brush.verticalGradient(listOf(Color.Transparent, Color.Transparent))
    }

    val borderColor = when {
        selected -> LoginFocusedRed
        focused -> Color(0xFFC62828)
        else -> Color(0x33FFFFFF)
    }

    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(gradient)
            .border(1.dp, borderColor, RoundedCornerShape(8.dp))
            .focusable(interactionSource = interactionSource)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 18.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = text,
            color = if (highlighted) White else LoginTabText,
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            letterSpacing = 0.8.sp
        )

        // Only the selected pill gets the short red underline, which makes it 8dp taller than the
        // other pills in the Row.
        if (selected) {
            Spacer(Modifier.height(6.dp))
            Box(
                modifier = Modifier
                    .width(20.dp)
                    .height(2.dp)
                    .clip(RoundedCornerShape(1.dp))
                    .background(LoginFocusedRed)
            )
        }
    }
}

/**
 * Single-line input row; the Row and the BasicTextField share one interaction source, so focus on
 * either one turns the row's background, border and icon red.
 */
@Composable
private fun LoginInputField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    icon: ImageVector,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
    readOnly: Boolean = false
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(12.dp)

    // A fixed 48dp height keeps all fields the same size; focus thickens the border from 1dp to
    // 1.5dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(shape)
            .background(
                if (focused) Color(0x22E50914) else Color(0x14FFFFFF)
            )
            .border(
                width = if (focused) 1.5.dp else 1.dp,
                color = if (focused) LoginFocusedRed else Color(0x28FFFFFF),
                shape = shape
            )
            .focusable(interactionSource = interactionSource)
            .padding(start = 16.dp, end = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = if (focused) LoginFocusedRed else LoginInputHint
        )

        // The transformation only masks what is drawn; onValueChange still receives the plain
        // text, which is what reaches viewModel.login.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            readOnly = readOnly,
            textStyle = TextStyle(
                color = White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            ),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = true,
            visualTransformation = if (isPassword) {
                PasswordVisualTransformation()
            } else {
                VisualTransformation.None
            },
            interactionSource = interactionSource,
            cursorBrush = SolidColor(LoginFocusedRed),
            decorationBox = { innerTextField ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // The placeholder is drawn only while the value is empty, and innerTextField
                    // comes after it in the Box, so the cursor and text draw on top.
                    if (value.isEmpty()) {
                        Text(
                            text = placeholder,
                            color = LoginInputHint,
                            fontSize = 15.sp
                        )
                    }
                    innerTextField()
                }
            }
        )
    }
}

/**
 * Full-width pill button whose look depends only on focus, with a red gradient and a 2dp light
 * border when focused and a grey gradient otherwise; it has no distinct disabled style beyond the
 * caller's label.
 */
@Composable
private fun LoginActionButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // percent = 50 rounds each end by half the height, so the 48dp-tall button gets fully round
    // ends.
    val shape = RoundedCornerShape(percent = 50)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(shape)
            .then(
                if (focused) {
                    // The focus glow is centred at the bottom middle with a radius of 70% of the
                    // width; for a 300dp-wide button that is a 210dp circle centred at (150, 48).
                    Modifier.drawBehind {
                        drawCircle(
                            brush = Brush.radialGradient(
                                colors = listOf(Color(0x55E50914), Color.Transparent),
                                center = Offset(size.width / 2f, size.height),
                                radius = size.width * 0.7f
                            ),
                            radius = size.width * 0.7f,
                            center = Offset(size.width / 2f, size.height)
                        )
                    }
                } else Modifier
            )
            .background(
                brush = if (focused) {
                    Brush.verticalGradient(listOf(Color(0xFFFF3B4E), LoginFocusedRed))
                } else {
                    Brush.verticalGradient(listOf(Color(0xFF4A4B55), Color(0xFF3A3B43)))
                }
            )
            .border(
                width = if (focused) 2.dp else 1.dp,
                color = if (focused) Color(0xFFFFD6DE) else Color(0x33FFFFFF),
                shape = shape
            )
            .focusable(enabled = enabled, interactionSource = interactionSource)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = White,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.5.sp
        )
    }
}
