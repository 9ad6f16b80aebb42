/*
 * Shows one image given by the arguments: a local URI when one is set, otherwise a remote URL
 * loaded with Picasso. A no-connection notice appears only when the device is offline and the
 * issue is not marked as downloaded.
 */
package com.quanorix.medical.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanorix.medical.R;
import com.quanorix.medical.util.NetworkManager;
import com.squareup.picasso.Picasso;

/**
 * The fragment displays one image.
 */
public final class SimpleImageFragment extends Fragment {

    /**
     * The local url of the image.
     */
    private String localUrl;

    /**
     * The global url to image to download.
     */
    private String globalUrl;

    /**
     * Image view for display image.
     */
    private ImageView ivPic;
    private boolean mIssueDownloaded = false;

    /**
     * Initializes fragment arguments from {@link #getArguments()}
     */
    private void initArgs() {
        // Each key is optional; a missing key leaves the field unchanged, so mIssueDownloaded
        // stays false.
        Bundle arg = getArguments();
        if (arg != null) {
            if (arg.containsKey("arg_local_url")) {
                localUrl = arg.getString("arg_local_url");
            }
            if (arg.containsKey("arg_global_url")) {
                globalUrl = arg.getString("arg_global_url");
            }
            if (arg.containsKey("arg_issue_downloaded")) {
                mIssueDownloaded = arg.getBoolean("arg_issue_downloaded");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initArgs();
        View view = inflater.inflate(R.layout.fragment_simple_image, container, false);

        // A downloaded issue hides the notice even when offline.
        if (!NetworkManager.isConnected(getActivity()) && !mIssueDownloaded) {
            view.findViewById(R.id.llNoInetLayout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.llNoInetLayout).setVisibility(View.GONE);
        }
        ivPic = (ImageView) view.findViewById(R.id.iv_pic);
        // The local URL takes precedence whenever it is present, regardless of connectivity.
        if (localUrl != null) {
            ivPic.setImageURI(Uri.parse(localUrl));
        } else {
            Picasso.with(getActivity()).load(globalUrl).into(ivPic);
        }
        return view;
    }
}
