/*
 * Adapts the app list's sort settings to a raw Comparator: the field selector, order and Context
 * are fixed at construction, and each comparison defers to MainRecyclerSortArray.compareItems.
 */
package it.zenreno.appmanager.recyclerview;

import android.content.Context;

import it.zenreno.appmanager.model.CustomAppDataModel;

import java.util.Comparator;

public final class AppSortComparator implements Comparator {
    public final int sortField;

    public final int sortOrder;

    public final Context context;

    public AppSortComparator(Context ctx, int sortField, int sortOrder) {
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.context = ctx;
    }

    @Override
    public final int compare(Object model1, Object model2) {
        // Raw Comparator, so both arguments are cast; an element of any other type throws
        // ClassCastException here.
        return MainRecyclerSortArray.compareItems(sortField, sortOrder, context, (CustomAppDataModel) model1, (CustomAppDataModel) model2);
    }
}
