package com.jalvizo.imoji.fragments.messaging;

import com.jalvizo.imoji.fbmessenger.prod.R;

class UrlLinksFragment$1$1 implements Runnable{
        final UrlLinksFragment$1 task;

        UrlLinksFragment$1$1(UrlLinksFragment$1 task) {
            this.task = task;
        }

        @Override
        public void run(){
          // Skips building the adapter if the fragment was detached while the query ran.
          if (task.fragment.isAdded()) {
              task.fragment.linkAdapter = new UrlLinksFragment$LinkAdapter(task.fragment, task.fragment.getActivity(), R.layout.link_item, task.fragment.links);
              task.fragment.linksList.setAdapter(task.fragment.linkAdapter);
          }
        }
    }
