package com.jalvizo.imoji.fragments.imoji;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.models.WebImage;
import com.jalvizo.imoji.util.BitmapUtils;
import com.jalvizo.imoji.util.Utils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import de.keyboardsurfer.android.widget.crouton.Style.Builder;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * One pager page. It loads a single WebImage sized to the app's bounds and posts it on the bus
 * when tapped with its image present.
 */
public class ImojiWebSearchFragment$WebResultFragment extends BaseFragment
{

    public static ImojiWebSearchFragment$WebResultFragment newInstance(WebImage webimage)
    {
        ImojiWebSearchFragment$WebResultFragment webresultfragment = new ImojiWebSearchFragment$WebResultFragment();
        Bundle bundle = new Bundle();
        // The image travels in the arguments, so the pager can recreate the page after a state
        // restore.
        bundle.putSerializable("WEB_IMAGE_BUNDLE_ARG_KEY", webimage);
        webresultfragment.setArguments(bundle);
        return webresultfragment;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Read in onCreate so webImage is set before onFragmentReady and getItemPosition use it.
        webImage = (WebImage)getArguments().getSerializable("WEB_IMAGE_BUNDLE_ARG_KEY");
    }

    @Override
    protected String getLogTag()
    {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.fragment_web_result, viewgroup, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    protected void onFragmentReady()
    {
        // The full image's width and height are fitted to Constants.shorterSide and longerSide.
        // dims[0] and dims[1] then go to Picasso with the URL.
        int dims[] = BitmapUtils.getScaledDimensions(Integer.valueOf(webImage.fullImage.width).intValue(), Integer.valueOf(webImage.fullImage.height).intValue(), Constants.shorterSide, Constants.longerSide, false);
        Picasso.with(getActivity()).load(webImage.fullImage.url).resize(dims[0], dims[1]).into(imageView, new ImojiWebSearchFragment$WebResultFragment$1(this));
    }

    public void onWebImageClick()
    {
        // A tap before the drawable is set, or after a failed load, only shows a message; nothing
        // is posted.
        if(imageView.getDrawable() == null)
        {
            Activity activity = getActivity();
            String s = getString(R.string.image_not_loaded);
            Style style = (new Style.Builder(Style.ALERT)).setHeight(Utils.getDimenPixelSize(R.dimen.dim_56dp)).build();
            Crouton.makeText(activity, s, style, (ViewGroup)getParentFragment().getView()).show();
        } else
        {
            // Taken by the search fragment's WebImage handler, which opens the editor.
            EventBus.getDefault().post(webImage);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    private static final String TAG = ImojiWebSearchFragment$WebResultFragment.class.getSimpleName();

    ImageView imageView;

    CircularProgressBar progressBar;

    WebImage webImage;

    /**
     * Public no-argument constructor so the framework can recreate the page. Its state comes only
     * from the arguments.
     */
    public ImojiWebSearchFragment$WebResultFragment()
    {
    }
}
