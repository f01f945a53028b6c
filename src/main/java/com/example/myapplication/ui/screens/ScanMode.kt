/*
 * Three scan modes; their declaration order gives M1, AUTO and M2 the ordinals 0, 1 and 2.
 */
package com.example.myapplication.ui.screens

enum class ScanMode {
    M1,
    AUTO,
    M2
}
