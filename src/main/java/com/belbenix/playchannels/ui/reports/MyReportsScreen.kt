/*
 * Shows the user's submitted content reports on a full-screen dark column. The column has a
 * back-button header, then one of four states read from the view model's uiState: a spinner while
 * loading, an error text, an empty-state message, or a scrollable list of report cards. Loading is
 * requested once when the screen enters composition. The collected state then drives recomposition
 * as results arrive. Each card bases its status color and fallback label on whether the raw status
 * string equals "completed".
 */
package com.belbenix.playchannels.ui.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belbenix.playchannels.data.model.ContentReportItem
import com.belbenix.playchannels.ui.theme.Black
import com.belbenix.playchannels.ui.theme.ButtonGray
import com.belbenix.playchannels.ui.theme.DarkGray
import com.belbenix.playchannels.ui.theme.GrayText
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

@Composable
fun MyReportsScreen(viewModel: ReportsViewModel, onBack: () -> Unit) {
    // collectAsState subscribes to the state flow, so every new value emitted by the view model
    // recomposes this screen with the latest uiState.
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on Unit, so loadReports runs once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { viewModel.loadReports() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Black)
            .padding(horizontal = 40.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                // The content description is what accessibility services read for this icon-only
                // button.
                Icon(Icons.Rounded.ArrowBack, contentDescription = "Voltar", tint = White)
            }
            Text(
                text = "Meus relatos",
                color = White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        Spacer(Modifier.height(20.dp))

        // Branch order sets priority: loading hides everything else, and an error beats an empty
        // list. A failed load with no reports shows the error, not the empty-state text.
        when {
            uiState.isLoading -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Red)
                }
            }
            uiState.errorMessage != null -> {
                Text(text = uiState.errorMessage ?: "", color = Red, fontSize = 14.sp)
            }
            uiState.reports.isEmpty() -> {
                Text(
                    text = "Você ainda não enviou nenhum relato.",
                    color = GrayText,
                    fontSize = 15.sp,
                )
            }
            else -> {
                // widthIn caps the list at 760dp on wide screens. verticalScroll with forEach
                // composes every card up front rather than lazily, so all reports are laid out at
                // once.
                Column(
                    modifier = Modifier
                        .widthIn(max = 760.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    uiState.reports.forEach { report ->
                        ReportListCard(report)
                    }
                }
            }
        }
    }
}

@Composable
private fun ReportListCard(report: ContentReportItem) {
    // The comparison is exact and case-sensitive. Any other status value, including an unknown
    // one, is shown as in progress, in both color and fallback label.
    val isCompleted = report.status == "completed"
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(DarkGray)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // weight(1f) gives the issue type all remaining row width, so the status label keeps
            // its natural width at the right edge.
            Text(
                text = report.issueType,
                color = White,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            // A non-blank statusLabel from the data is shown as is. Only a blank one falls back.
            // For example, status "completed" with a blank label shows "Concluído" in green.
            Text(
                text = report.statusLabel.ifBlank { if (isCompleted) "Concluído" else "Em análise" },
                color = if (isCompleted) Color(0xFF4CAF50) else Red,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        Spacer(Modifier.height(8.dp))

        // Only the first character is uppercased. For example, "video" becomes "Video", and the
        // rest of the string is left unchanged.
        val typeLabel = report.contentType.replaceFirstChar { it.uppercase() }
        Text(
            text = "$typeLabel: ${report.contentTitle}",
            color = GrayText,
            fontSize = 13.sp,
        )

        // The spacer and date text are skipped together when createdAt is blank, so no empty gap
        // is left at the bottom of the card.
        if (report.createdAt.isNotBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(text = report.createdAt, color = ButtonGray, fontSize = 12.sp)
        }
    }
}
