package com.jalvizo.imoji.fragments.messaging;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.models.ShareLink;

import java.util.List;

/**
 * Lists saved ShareLink rows; tapping one turns it into an InsertLink event.
 */
public class UrlLinksFragment extends BaseFragment {

    public static final String SIMPLE_NAME = UrlLinksFragment.class.getSimpleName();
    private static final String LOG_TAG = UrlLinksFragment.class.getSimpleName();

    ListView linksList;

    List<ShareLink> links;
    UrlLinksFragment$LinkAdapter linkAdapter;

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

        // links outlives the view, so the query runs once per fragment instance.
        if(links == null) {
            new UrlLinksFragment$1(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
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
     * Created with the instance, so it exists before setupViews attaches it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new UrlLinksFragment$2(this);
}
