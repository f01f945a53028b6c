/*
 * Haptic and audible feedback as Context extensions; each call creates its own system object, so
 * calls share no state.
 */
package com.example.myapplication.ui.screens

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * Vibrates with a waveform per pattern: one short pulse, a double pulse for errors, a tick for
 * scan start.
 */
fun Context.vibrateDevice(pattern: VibrationPattern) {
    // Timings alternate pause and vibration in milliseconds, e.g. ERROR pauses 0, vibrates 150,
    // pauses 100, then vibrates 150; the -1 below plays them once.
    val timings = when (pattern) {
        VibrationPattern.SUCCESS -> longArrayOf(0, 100)
        VibrationPattern.ERROR -> longArrayOf(0, 150, 100, 150)
        VibrationPattern.SCAN_START -> longArrayOf(0, 40)
    }
    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
    vibrator.vibrate(VibrationEffect.createWaveform(timings, -1))
}

/**
 * Plays a short beep; the generator is released once the tone has ended.
 */
fun Context.playSound() {
    val tone = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80)
    tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150)
    // The 150 ms tone has ended when release runs 300 ms later on the main looper.
    Handler(Looper.getMainLooper()).postDelayed({ tone.release() }, 300)
}
