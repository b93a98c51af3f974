package com.jalvizo.imoji.fragments.explore;

import android.view.View;
import android.widget.AdapterView;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.models.ImojiCategory;

import de.greenrobot.event.EventBus;

class CategoryFragment$1 implements AdapterView.OnItemClickListener {
  final CategoryFragment fragment;

  CategoryFragment$1(CategoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // position is an index into fragment.adapter, so the adapter must hold the grid's current
    // list.
    ImojiCategory category = fragment.adapter.getItem(position);
    Events.Search.ImojiSearchRequest request = new Events.Search.ImojiSearchRequest();
    // The category id, not its title, is used as the search query.
    request.query = category.id;
    EventBus.getDefault().post(request);
    fragment.hideKeyboard();
    fragment.getFragmentManager().popBackStack();
  }
}
