/*
 * Lists saved share links and, on tap, posts an insert-link event carrying the tapped link. The
 * links are loaded from the ShareLink table by a background task when the activity is created. The
 * adapter is then built and attached through the fragment's handler, but only if the fragment is
 * still added. Each row shows the link's description, its url and an image loaded with Picasso,
 * and recycled rows reuse a ViewHolder kept in the view tag.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.models.ShareLink;
import com.jalvizo.imoji.widget.CustomTextView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;

public class UrlLinksFragment extends BaseFragment {

    public static final String SIMPLE_NAME = UrlLinksFragment.class.getSimpleName();
    private static final String LOG_TAG = UrlLinksFragment.class.getSimpleName();

    ListView linksList;

    /**
     * Null until LoadLinksTask fills it; it is written on the background thread and read when the
     * adapter is built.
     */
    List<ShareLink> links;
    LinkAdapter linkAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_url_links, container, false);

        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        linksList.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts only while links is null, so a later onActivityCreated on the same
        // instance does not query again.
        if(links == null) {
            new LoadLinksTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();

        ButterKnife.reset(this);
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Created along with the fragment and attached to the list in setupViews.
     */
    private AdapterView.OnItemClickListener itemClickListener = new InsertLinkOnItemClick(this);

    /**
     * Queries every ShareLink row off the main thread, then posts adapter creation to the
     * fragment's handler.
     */
    static class LoadLinksTask extends AsyncTask<Void, Void, Void> {
            final UrlLinksFragment fragment;

            LoadLinksTask(UrlLinksFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            protected Void doInBackground(Void[] voids){
                return loadLinks(voids);
            }

            protected Void loadLinks(Void... voids){
                // An ActiveAndroid Select with no where clause returns all rows of the table.
                fragment.links = new Select().from(ShareLink.class).execute();

                // build the adapter back on the main thread
                fragment.handler.post(new BindLinkAdapter(this));
                return null;
            }

        static class BindLinkAdapter implements Runnable{
                final LoadLinksTask task;

                BindLinkAdapter(LoadLinksTask task) {
                    this.task = task;
                }

                @Override
                public void run(){
                  // The fragment may have been detached while the query ran, and then nothing is
                  // built.
                  if (task.fragment.isAdded()) {
                      task.fragment.linkAdapter = new LinkAdapter(task.fragment, task.fragment.getActivity(), R.layout.link_item, task.fragment.links);
                      task.fragment.linksList.setAdapter(task.fragment.linkAdapter);
                  }
                }
            }
        }

    /**
     * Posts the tapped ShareLink in an InsertLink event on the default EventBus; the subscribers
     * decide what to do with it.
     */
    static class InsertLinkOnItemClick
                    implements AdapterView.OnItemClickListener {
                final UrlLinksFragment fragment;

                InsertLinkOnItemClick(UrlLinksFragment fragment) {
                    this.fragment = fragment;
                }

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ShareLink link = (ShareLink) parent.getItemAtPosition(position);
                    Events.MessagingKeyboardEvent.InsertLink event = new Events.MessagingKeyboardEvent.InsertLink();
                    event.shareLink = link;
                    EventBus.getDefault().post(event);
                }
            }

    /**
     * ArrayAdapter over the loaded links. The resource passed to the constructor goes to
     * ArrayAdapter, but getView always inflates R.layout.link_item itself.
     */
    static class LinkAdapter extends ArrayAdapter<ShareLink> {
            final UrlLinksFragment fragment;
            private LayoutInflater inflater;

            public LinkAdapter(UrlLinksFragment fragment, Context context, int resource, List<ShareLink> objects) {
                super(context, resource, objects);
                this.fragment = fragment;

                inflater = LayoutInflater.from(context);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // A new row gets a ViewHolder stored as its tag, and a recycled row reads that
                // holder back, so the tag must not be replaced.
                if(convertView == null) {
                    convertView = inflater.inflate(R.layout.link_item, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                final ShareLink link = getItem(position);
                // Each field is set when non-null; a null field clears what the reused view
                // already showed.
                if(link.description != null) {
                    holder.description.setText(link.description);
                } else {
                    holder.description.setText("");
                }
                if(link.url != null) {
                    holder.url.setText(link.url);
                } else {
                    holder.url.setText("");
                }
                if(link.imageUrl != null) {
                    Picasso.with(fragment.getActivity())
                            .load(link.imageUrl)
                            .into(holder.image);
                } else {
                    // Cancelling stops an earlier load for this recycled ImageView from filling it
                    // with another link's image after it is cleared.
                    Picasso.with(fragment.getActivity()).cancelRequest(holder.image);
                    holder.image.setImageDrawable(null);
                }

                return convertView;
            }

        }

    /**
     * Its constructor binds image, description and url from the row view through ButterKnife.
     */
    static class ViewHolder {
            ImageView image;
            CustomTextView description;
            CustomTextView url;

            public ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
}
