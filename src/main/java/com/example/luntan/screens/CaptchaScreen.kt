package com.example.luntan.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.random.Random

/**
 * Four independent digits with leading zeros kept, e.g. "0427"; 10,000 possible codes.
 */
private fun newCaptchaCode() = (1..4).joinToString("") { Random.nextInt(10).toString() }

/** The gate before the app: the user types back the code shown; a wrong entry gets a new code. */
@Composable
fun CaptchaScreen(onVerified: () -> Unit) {
    // remember, not rememberSaveable: a configuration change such as rotation draws a new code and
    // empties the field.
    var code by remember { mutableStateOf(newCaptchaCode()) }
    var input by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("安全验证", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text("请输入下方显示的验证码", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(
            code,
            modifier = Modifier
                .background(AccentPinkLight, RoundedCornerShape(12.dp))
                .padding(horizontal = 24.dp, vertical = 12.dp)
                .semantics { contentDescription = "验证码" },
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 8.sp,
            color = AccentPink
        )
        OutlinedTextField(
            value = input,
            onValueChange = { input = it.filter(Char::isDigit).take(4); error = null },
            label = { Text("输入验证码") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            isError = error != null,
            modifier = Modifier.fillMaxWidth()
        )
        error?.let { Text(it, color = Color(0xFFE53935)) }
        Button(
            onClick = {
                when {
                    // A blank entry keeps the current code; only a wrong one replaces it.
                    input.isBlank() -> error = "请输入验证码"
                    // A partial entry such as "12" never equals the four-digit code, so it counts
                    // as wrong.
                    input != code -> {
                        error = "验证码错误，请重新输入"
                        code = newCaptchaCode()
                        input = ""
                    }
                    else -> onVerified()
                }
            },
            colors = ButtonDefaults.buttonColors(containerColor = AccentPink),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("验证")
        }
    }
}
