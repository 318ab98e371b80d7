/*
 * Shows the categories as a two-column grid, with a banner ad only when the prefs allow it.
 */
package com.sms.tarot.card.read;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;

import com.sms.tarot.card.read.adapter.CategoryAdapter;
import com.sms.tarot.card.read.utils.Prefs;

public class CategoriesActivity extends BaseAdActivity {

    RecyclerView categoryList;
    CategoryAdapter categoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        if (Prefs.isAdEnabled(getHostActivity()))
            loadBanner(R.id.adLayout);
        categoryList = findViewById(R.id.rvCategories);
        categoryAdapter = new CategoryAdapter();
        categoryAdapter.setRecyclerView(categoryList);
        final GridLayoutManager manager = new GridLayoutManager(this, 2);
        categoryList.setLayoutManager(manager);
        categoryList.setNestedScrollingEnabled(false);
        // Tells RecyclerView that its own size does not change with the list's content, so item
        // changes need no relayout of the list itself.
        categoryList.setHasFixedSize(true);
        // Stable ids must be set before setAdapter, because RecyclerView rejects this change once
        // the adapter has observers.
        categoryAdapter.setHasStableIds(true);
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryList.setAdapter(categoryAdapter);
    }
}
