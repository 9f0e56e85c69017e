/*
 * Interface fields are static, so every implementer shares this single SparseBooleanArray.
 */
package com.quaratro.guiatvandroid.adapters;

import android.util.SparseBooleanArray;

public interface SelectedItemsAdapter {
    SparseBooleanArray selectedItems = new SparseBooleanArray();
}
