/*
 * Defines the three theme choices, SYSTEM, LIGHT and DARK, as a fixed enum.
 */
package com.example.luntan.screens

enum class ThemeMode { SYSTEM, LIGHT, DARK }
