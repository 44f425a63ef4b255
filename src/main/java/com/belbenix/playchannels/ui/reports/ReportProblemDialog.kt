/*
 * Shows a modal for reporting an issue with one piece of content, built from three composables.
 * The public dialog owns the selection, sending and sent state, and draws one ReportIssueRow per
 * option plus two ReportDialogButtons. Pressing Enviar sets isSending, which disables every row
 * and the send button and swaps its label for a spinner, then hands the chosen issue to onSubmit.
 * When onSubmit calls back, isSent swaps the body for a confirmation, and a keyed effect waits 1.5
 * seconds before calling onDismiss. Both private composables track focus through their own
 * interaction source, because their clickables draw no indication.
 */
package com.belbenix.playchannels.ui.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.belbenix.playchannels.ui.theme.ButtonGray
import com.belbenix.playchannels.ui.theme.DarkGray
import com.belbenix.playchannels.ui.theme.GrayText
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

import kotlinx.coroutines.delay

/**
 * Dialog for reporting a problem with one movie or series. The user picks one of
 * ReportIssueOptions.options and sends it through onSubmit, whose second argument is called when
 * the report was accepted; the caller closes the dialog itself on failure.
 */
@Composable
fun ReportProblemDialog(
    visible: Boolean,
    contentType: String,
    contentName: String,
    onDismiss: () -> Unit,
    onSubmit: (issue: String, onSuccess: () -> Unit) -> Unit,
) {
    // Nothing is composed while hidden, so the selection and sending state below start fresh each
    // time the dialog opens.
    if (!visible) return

    // Starts on the first option, so Enviar always has an issue to send; first() throws if
    // ReportIssueOptions.options is empty.
    var selectedIssue by remember { mutableStateOf(ReportIssueOptions.options.first()) }
    // True from the Enviar click until onSubmit calls its success callback. If that callback never
    // runs, it stays true until the dialog is hidden and shown again, which composes it anew.
    var isSending by remember { mutableStateOf(false) }
    // Once true, the issue list and buttons give way to the confirmation text, and the effect
    // below closes the dialog.
    var isSent by remember { mutableStateOf(false) }
    val firstIssueFocus = remember { FocusRequester() }

    // After a successful send the confirmation stays up briefly, then the dialog closes.
    LaunchedEffect(isSent) {
        // The effect is keyed on isSent, so it restarts only when isSent changes. The run at
        // opening, with isSent false, does nothing.
        if (isSent) {
            // 1500 ms is how long "Relato enviado" stays visible. If visible turns false first,
            // the effect leaves composition, its coroutine is cancelled and onDismiss is not
            // called a second time.
            delay(1500)
            onDismiss()
        }
    }

    // Dismiss requests from the dialog window go straight to onDismiss, with no check of
    // isSending.
    Dialog(onDismissRequest = onDismiss) {
        // Puts D-pad focus on the first issue as the dialog opens, so the remote can move at once.
        LaunchedEffect(Unit) { firstIssueFocus.requestFocus() }

        // Width is capped at 460 dp. Clip comes before background so the dark fill takes the 12 dp
        // rounded corners.
        Column(
            modifier = Modifier
                .widthIn(max = 460.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(DarkGray)
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Reportar problema",
                color = White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(4.dp))
            // Joins the two arguments, e.g. contentType "Série" and contentName "Ilha" read
            // "Série: Ilha".
            Text(
                text = "$contentType: $contentName",
                color = GrayText,
                fontSize = 13.sp,
            )
            Spacer(Modifier.height(16.dp))

            // Branches on isSent, not isSending, so during a send the list stays on screen but
            // disabled.
            if (isSent) {
                Text(
                    text = "Relato enviado",
                    color = Color(0xFF4CAF50),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Only the row at index 0 carries the focus requester. Selection is compared
                    // by value, so two equal labels in options would both show as selected.
                    ReportIssueOptions.options.forEachIndexed { index, issue ->
                        ReportIssueRow(
                            label = issue,
                            selected = issue == selectedIssue,
                            enabled = !isSending,
                            onClick = { selectedIssue = issue },
                            modifier = if (index == 0) {
                                Modifier.focusRequester(firstIssueFocus)
                            } else {
                                Modifier
                            },
                        )
                    }
                }

                Spacer(Modifier.height(20.dp))

                // Both buttons take weight 1f, so they split the row's width evenly after the 12
                // dp gap.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Cancelar stays enabled while a send is pending, so the dialog can still be
                    // closed then.
                    ReportDialogButton(
                        label = "Cancelar",
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f),
                    )
                    // isSending blocks a second submit until the view model answers; the label
                    // gives way to a spinner meanwhile.
                    ReportDialogButton(
                        label = "Enviar",
                        enabled = !isSending,
                        isBusy = isSending,
                        background = Red,
                        onClick = {
                            isSending = true
                            onSubmit(selectedIssue) {
                                // Setting isSent here triggers the delayed dismiss above; clearing
                                // isSending first keeps the spinner from lingering.
                                isSending = false
                                isSent = true
                            }
                        },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

/**
 * One choosable issue: a radio dot and its label, highlighted while focused.
 */
@Composable
private fun ReportIssueRow(
    label: String,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This row's own interaction source feeds the clickable's focus changes to
    // collectIsFocusedAsState. With indication null, this focus flag is the only visual feedback.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(8.dp)

    // Order matters: clip then background fill the rounded shape, the border follows the same
    // shape, and padding comes last so the clickable covers the whole bordered row. Unselected
    // rows keep a faint white border at alpha 0x33, so every option stays outlined.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (isFocused) ButtonGray else Color.Transparent)
            .border(1.dp, if (selected) Red else Color(0x33FFFFFF), shape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick,
            )
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Radio dot: a 14 dp circle with a 2 dp ring. The 3 dp padding leaves an 8 dp inner circle
        // (14 − 2×3), which is filled red only when selected.
        Box(
            modifier = Modifier
                .size(14.dp)
                .clip(CircleShape)
                .border(2.dp, if (selected) Red else GrayText, CircleShape)
                .padding(3.dp)
                .clip(CircleShape)
                .background(if (selected) Red else Color.Transparent),
        )
        Spacer(Modifier.width(12.dp))
        // The label brightens to white when the row is either selected or focused, so the remote's
        // position shows even on unselected rows.
        Text(
            text = label,
            color = if (selected || isFocused) White else GrayText,
            fontSize = 15.sp,
        )
    }
}

/**
 * A fixed 44 dp button whose focus shows as a 2 dp white border. enabled only gates clicks; its
 * look is unchanged while disabled, and isBusy swaps the label for a 20 dp spinner.
 */
@Composable
private fun ReportDialogButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isBusy: Boolean = false,
    background: Color = ButtonGray,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(8.dp)

    Box(
        modifier = modifier
            .height(44.dp)
            .clip(shape)
            .background(background)
            .border(2.dp, if (isFocused) White else Color.Transparent, shape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        if (isBusy) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = White,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = label,
                color = White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
