package com.jalvizo.imoji.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.ImojiCategoryV2;

/**
 * set up itemclick listener to switch search fragment in.
 */
class CategoryFragment$1 implements AdapterView.OnItemClickListener {

    final CategoryFragment fragment;

    CategoryFragment$1(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A fragment transaction committed after state is saved throws, so clicks are dropped
        // unless the fragment is resumed.
        if (!fragment.isResumed()) {
            return; //ignore clicks while the fragment is not resumed
        }
        ImojiCategoryV2 imojiCategory = (ImojiCategoryV2) fragment.gridView.getItemAtPosition(position);
        // Padding entries added by the adapter are null, so those cells open nothing.
        if (null != imojiCategory) {
            SearchFragment searchFragment = SearchFragment.newInstance(imojiCategory.id, imojiCategory.title);
            fragment.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.abc_fade_in, -1, -1, R.anim.abc_fade_out)
                    .add(R.id.search_container, searchFragment)
                    .addToBackStack((String) null)
                    .commit();
        }
    }
}
