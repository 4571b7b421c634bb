/*
 * onCreateView builds a TouchImageView that fills its parent and loads the image named in the
 * arguments through the shared ImageLoader. The same arguments decide whether a tap closes the
 * activity and whether the view is long-clickable. The view stays reachable through the public
 * imageView field once the fragment's view exists.
 */
package com.prirarix.whistle.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

/**
 * One page of an image preview: the picture at "key_url" (a local path or an address) in a
 * zoomable view. With "key_single_tap_finish" a tap closes the preview; "key_long_click" decides
 * whether the page takes long presses.
 */
public class PreviewImageFragment extends Fragment {
    public TouchImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new TouchImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // With no arguments an empty Bundle is used, so nothing is loaded and both tap-to-close
        // and long-click stay off.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String url = args.getString("key_url");
        if (!TextUtils.isEmpty(url)) {
            // A value without "://" is treated as a file path and wrapped in the loader's file
            // scheme, so /sdcard/a.jpg becomes a file URI. A value that already has a scheme is
            // passed on unchanged.
            if (!url.contains("://")) {
                url = ImageDownloader.Scheme.FILE.wrap(url);
            }
            ImageLoader.getInstance().displayImage(url, imageView, ImageLoaderUtils.talkOptions);
        }
        if (args.getBoolean("key_single_tap_finish", false)) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment may have left its activity by the time the click arrives, hence
                    // the null check.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
        // Long-clickable only when key_long_click is true; it defaults to false.
        imageView.setLongClickable(args.getBoolean("key_long_click", false));
        return imageView;
    }
}
