/*
 * Renders the profile page from the view model's uiState flow: a title, then either a spinner or
 * three equal-width info cards with an optional support card, an error line, a row of action
 * buttons and a sync progress line. Data moves one way: ProfileScreen reads ProfileUiState and
 * passes plain strings into ProfileSection and SupportCard, which drop blank values. The screen
 * changes no state itself; each button only calls a lambda from the caller. Focus starts on the
 * sync button through a FocusRequester that is requested once, and each ProfileActionButton
 * restyles itself from its own focus state.
 */
package com.belbenix.playchannels.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.belbenix.playchannels.data.model.PanelSupportConfig
import com.belbenix.playchannels.ui.theme.Black
import com.belbenix.playchannels.ui.theme.ButtonGray
import com.belbenix.playchannels.ui.theme.DarkGray
import com.belbenix.playchannels.ui.theme.GrayText
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

/**
 * Profile page: account, subscription and server cards built from ProfileUiState, the panel's
 * support contact when there is one, and the actions (sync catalogue, my reports, renew, logout),
 * which are all handed to the caller.
 */
@Composable
fun ProfileScreen(
    viewModel: ProfileViewModel,
    onSyncCatalogue: () -> Unit,
    onRenewSubscription: () -> Unit,
    onLogout: () -> Unit,
    onOpenMyReports: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    // Remembered so that the instance attached to the sync button through focusRequester is the
    // same one the effect below asks for focus.
    val firstButtonFocus = remember { FocusRequester() }

    // Gives the remote a starting point: the sync button holds focus when the page opens.
    LaunchedEffect(Unit) { firstButtonFocus.requestFocus() }

    // verticalScroll comes before padding, so the padding sits inside the scrolling content and
    // scrolls with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Black)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 40.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Meu perfil",
            color = White,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
        )

        Spacer(Modifier.height(20.dp))

        // The cards give way to a spinner only on the first load; a sync keeps them visible.
        if (uiState.isLoading) {
            // The fixed 160dp band gives the centred spinner its own space, so the error line and
            // buttons below sit under it rather than directly after the title.
            Box(
                modifier = Modifier.fillMaxWidth().height(160.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = Red)
            }
        } else {
            // IntrinsicSize.Min lets the three cards stretch to the tallest one.
            Row(
                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The three cards share one modifier value. weight(1f) splits the row evenly: a
                // 900dp row with two 16dp gaps gives each card (900 - 32) / 3 ≈ 289dp.
                // fillMaxHeight then stretches each card to the height the row measured from its
                // tallest card.
                val cardModifier = Modifier.weight(1f).fillMaxHeight()
                // Status and access code are built into fixed text templates, so those lines are
                // never blank, even when the fields are empty, and ProfileSection always shows
                // them.
                ProfileSection(
                    title = "Conta",
                    subtitle = uiState.username,
                    primary = uiState.planLabel,
                    secondary = "Status: ${uiState.status}",
                    footer = "Código de acesso: ${uiState.accessCode}",
                    modifier = cardModifier,
                )
                // The short label already starts with a dash, e.g. "10/05/2026 - 30 dias
                // restantes"; no date (unlimited or unknown) shows a dash alone.
                ProfileSection(
                    title = "Assinatura",
                    subtitle = "Validade",
                    primary = uiState.expirationDateLabel.ifBlank { "—" },
                    secondary = uiState.remainingDaysShortLabel,
                    footer = "Conexões: ${uiState.activeConnections} de ${uiState.maxConnections}",
                    modifier = cardModifier,
                )
                // An empty footer makes ProfileSection drop that line, so the server card shows at
                // most three lines.
                ProfileSection(
                    title = "Servidor",
                    subtitle = "Conectado a",
                    primary = uiState.serverName,
                    secondary = uiState.serverUrl,
                    footer = "",
                    modifier = cardModifier,
                )
            }

            // support is nullable: with no contact, both the card and its spacer are left out.
            // Because this sits in the else branch, the card is also hidden while the first load
            // runs.
            uiState.support?.let { support ->
                Spacer(Modifier.height(16.dp))
                SupportCard(support)
            }
        }

        // The error line sits outside the loading branch, so it appears under the spinner or under
        // the cards, whichever is showing.
        uiState.errorMessage?.let { error ->
            Spacer(Modifier.height(12.dp))
            Text(text = error, color = Red, fontSize = 14.sp)
        }

        Spacer(Modifier.height(24.dp))

        // Only the first of the four buttons carries the focus requester, so it is the one focused
        // when the page opens.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The button stays focusable while syncing so D-pad focus is not lost; the view model
            // also ignores a second refresh while one runs.
            ProfileActionButton(
                label = if (uiState.isRefreshing) "Sincronizando..." else "Sincronizar catálogo",
                isBusy = uiState.isRefreshing,
                onClick = { if (!uiState.isRefreshing) onSyncCatalogue() },
                modifier = Modifier.focusRequester(firstButtonFocus),
            )
            // These three buttons have no busy state and stay usable while a sync runs.
            ProfileActionButton(label = "Meus relatos", onClick = onOpenMyReports)
            ProfileActionButton(label = "Renovar assinatura", onClick = onRenewSubscription)
            ProfileActionButton(label = "Sair", onClick = onLogout)
        }

        // The view model sets a step message for each phase of the sync and clears it at the end.
        if (uiState.isRefreshing && uiState.refreshMessage.isNotBlank()) {
            // This line depends on isRefreshing as well as the text, so it disappears as soon as
            // the refresh ends, even if a message is left over.
            Spacer(Modifier.height(12.dp))
            Text(text = uiState.refreshMessage, color = GrayText, fontSize = 14.sp)
        }
    }
}

/**
 * One profile card: a red-marked title over four lines of falling weight. Blank lines are left
 * out, so a card with fewer values keeps no empty gaps.
 */
@Composable
private fun ProfileSection(
    title: String,
    subtitle: String,
    primary: String,
    secondary: String,
    footer: String,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so weight and fillMaxHeight size the whole card. clip
    // comes before background so the fill gets rounded corners, and padding comes last so it lies
    // inside the fill.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(DarkGray)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The 4×16dp red bar is the marker that stands before every card title.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.width(4.dp).height(16.dp).background(Red))
            Spacer(Modifier.width(8.dp))
            Text(text = title, color = White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        // Together with the 4dp gaps from spacedBy on either side, this spacer gives about 12dp
        // between the title row and the first line (4 + 4 + 4).
        Spacer(Modifier.height(4.dp))
        if (subtitle.isNotBlank()) {
            Text(text = subtitle, color = GrayText, fontSize = 13.sp)
        }
        if (primary.isNotBlank()) {
            Text(
                text = primary,
                color = White,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (secondary.isNotBlank()) {
            Text(
                text = secondary,
                color = Red,
                fontSize = 14.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (footer.isNotBlank()) {
            Text(text = footer, color = GrayText, fontSize = 12.sp)
        }
    }
}

/**
 * The panel's support contact: photo (when the panel gives one), name, WhatsApp number and
 * message.
 */
@Composable
private fun SupportCard(support: PanelSupportConfig) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(DarkGray)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A blank photo URL skips both the image and its spacer, so the text column starts at the
        // card's padded edge.
        if (support.photoUrl.isNotBlank()) {
            AsyncImage(
                model = support.photoUrl,
                contentDescription = support.name,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(64.dp).clip(CircleShape),
            )
            Spacer(Modifier.width(16.dp))
        }
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The "Suporte" label is always shown, even if name, number and message are all blank.
            Text(text = "Suporte", color = GrayText, fontSize = 13.sp)
            if (support.name.isNotBlank()) {
                Text(text = support.name, color = White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            }
            if (support.whatsapp.isNotBlank()) {
                Text(text = "WhatsApp: ${support.whatsapp}", color = Red, fontSize = 14.sp)
            }
            if (support.message.isNotBlank()) {
                Text(text = support.message, color = GrayText, fontSize = 13.sp)
            }
        }
    }
}

/**
 * Grey action button that turns red with a white border under D-pad focus; isBusy adds a small
 * spinner before the label.
 */
@Composable
private fun ProfileActionButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isBusy: Boolean = false,
) {
    // The same source feeds clickable and the focus state, so D-pad focus changes the colours
    // below.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(8.dp)

    // indication is null, so the red fill and the white border are the only focus feedback.
    // padding comes after clickable, so the whole padded area takes the click. A transparent 1dp
    // border when unfocused keeps the same modifier chain in both states.
    Row(
        modifier = modifier
            .height(44.dp)
            .clip(shape)
            .background(if (isFocused) Red else ButtonGray)
            .border(1.dp, if (isFocused) White else Color.Transparent, shape)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 16dp spinner and its 8dp spacer widen the button by 24dp while busy; the sync label
        // also changes then, so the row shifts during a refresh.
        if (isBusy) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = White,
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.width(8.dp))
        }
        Text(
            text = label,
            color = White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
