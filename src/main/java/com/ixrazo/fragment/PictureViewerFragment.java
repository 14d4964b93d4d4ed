/*
 * Shows one zoomable image whose URL comes from the "img" argument, loading it with Glide into a
 * PhotoView and hiding the progress bar once the image is ready. Tapping the image finishes the
 * host activity.
 */
package com.ixrazo.fragment;

import android.view.View;
import android.widget.ProgressBar;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixrazo.R;

public class PictureViewerFragment extends LazyLoadFragment {
    private PhotoView iv;
    private String imgUrl;
    private ProgressBar pb;
    @Override
    public int getLayout() {
        // Bundle.getString gives null if the key is absent.
        imgUrl =getArguments().getString("img");
        return R.layout.fragment_picture_viewer;
    }

    @Override
    public void initView(View view) {
        iv= (PhotoView) view.findViewById(R.id.img_pictureViewerFragment);
        pb= (ProgressBar) view.findViewById(R.id.pb_pictureViewerFragment);
        iv.enable();
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        Glide.with(getActivity()).load(imgUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    // Returning false leaves the failure to Glide's default handling; the progress
                    // bar stays visible on error.
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        // Returning false lets Glide still set the image on the view.
                        pb.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(iv);
    }
}
