/*
 * Three named vibration kinds: success, error and scan start.
 */
package com.example.myapplication.ui.screens

enum class VibrationPattern {
    SUCCESS, ERROR, SCAN_START
}
