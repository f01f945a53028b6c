package com.example.myapplication.di

import android.content.Context
import com.example.myapplication.data.InventuraDatabase
import com.example.myapplication.data.InventuraRepository

/**
 * This is the implementation of the AppContainer.
 * It holds the instances of our dependencies, like the repository.
 */
class AppDataContainer(private val context: Context) : AppContainer {
    /**
     * Built on first access, not at construction; lazy's default synchronization returns the same
     * repository afterwards.
     */
    override val inventuraRepository: InventuraRepository by lazy {
        InventuraRepository(InventuraDatabase.getDatabase(context).inventuraDao())
    }
}
