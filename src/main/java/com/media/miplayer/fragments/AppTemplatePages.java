/*
 * Shows one walkthrough page, the image and text that AppTemplateModel holds for an index.
 * getInstance stores that index in the argument bundle and onCreate reads it back. onCreateView
 * finds the two views and onActivityCreated fills them, so the lookup runs only after the views
 * exist.
 */
package com.media.miplayer.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.miplayer.R;
import com.media.miplayer.models.AppTemplateModel;

public class AppTemplatePages extends Fragment {

    private static final String VIEW_POSITION = "app_temp_view_position";
    private ImageView mImageView;
    private TextView mTextView;
    /**
     * Stays 0, the first page, when no arguments are set.
     */
    int viewPosition = 0;

    public static AppTemplatePages getInstance(int viewPosition){
        AppTemplatePages appTemplatePages = new AppTemplatePages();
        Bundle bundle = new Bundle();
        // Kept in the arguments rather than in a field set directly, so the index survives when
        // the framework recreates the fragment.
        bundle.putInt(VIEW_POSITION,viewPosition);
        appTemplatePages.setArguments(bundle);
        return appTemplatePages;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                viewPosition = getArguments().getInt(VIEW_POSITION);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_app_template, container,false);
        mImageView = (ImageView)rootView.findViewById(R.id.app_temp_image_view);
        mTextView = (TextView)rootView.findViewById(R.id.app_temp_text_view);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both lookups use the same index, so the image and text always come from one page entry.
        mImageView.setImageResource(AppTemplateModel.getImageIdAtIndex(viewPosition));
        mTextView.setText(AppTemplateModel.getTextIdAtIndex(viewPosition));
    }
}
