package com.jalvizo.imoji.fragments;

import com.jalvizo.imoji.ImojiApplication;
import com.jalvizo.imoji.networking.response.GetCategoryResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles categories being loaded successfully
 */
public class CategoryFragment$CategoryCallback implements Callback {

    final CategoryFragment fragment;

    public CategoryFragment$CategoryCallback(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(Object o, Response response) {
        onCategoriesLoaded((GetCategoryResponse) o, response);
    }

    /**
     * Caches the loaded categories and shows them in the grid.
     */
    public void onCategoriesLoaded(GetCategoryResponse getCategoryResponse, Response response) {
        // A response may arrive after the fragment has left its activity, when its views are null.
        // Such a response, or an unsuccessful one, is neither cached nor shown.
        if (!fragment.isAdded() || !getCategoryResponse.isSuccess()) {
            return; //fragment is no longer shown or has errors
        }
        // Cached under the classification so a new fragment shows the list without a request.
        // showCategories then pads this same list, so a later cache hit already holds a multiple
        // of 3.
        ImojiApplication.getInstance().getCache().put(fragment.classification, getCategoryResponse.categories);
        fragment.showCategories(getCategoryResponse.categories);
        fragment.progressBar.progressiveStop();
    }

    @Override
    public void failure(RetrofitError error) {
        // Nothing is cached on failure, so the next fragment creation requests again.
        error.printStackTrace();
        if (fragment.isAdded()) {
            fragment.progressBar.progressiveStop();
        }
    }
}
