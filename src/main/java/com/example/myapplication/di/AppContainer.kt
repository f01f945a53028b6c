/*
 * Declares the one dependency the app exposes: its InventuraRepository.
 */
package com.example.myapplication.di

import com.example.myapplication.data.InventuraRepository

interface AppContainer {
    val inventuraRepository: InventuraRepository
}
