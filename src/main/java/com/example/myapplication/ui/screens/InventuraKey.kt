/*
 * Gives each inventory its id as the list item key and ignores the index.
 */
package com.example.myapplication.ui.screens

import com.example.myapplication.data.Inventura

internal object InventuraKey : Function2<Int, Inventura, Any> {
    override operator fun invoke(index: Int, inventura: Inventura): Any {
        return inventura.id
    }
}
