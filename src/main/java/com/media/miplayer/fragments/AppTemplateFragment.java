/*
 * Runs a paged walkthrough. A ViewPager shows one AppTemplatePages fragment per index, up to
 * AppTemplateModel.getAppTemplatePageSize(), and a single button either moves to the next page or,
 * on the last page, leaves the walkthrough. Leaving either just finishes the host, when
 * AppTemplateActivity.shouldFinishActivity() is true, or opens the activity named by the
 * startup-screen preference, finishes the host and stores true for template visibility. The
 * adapter is built in onCreate and the views in onCreateView, and the listeners are wired in
 * onActivityCreated, so the pager and button must exist before that last step.
 */
package com.media.miplayer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.media.miplayer.R;
import com.media.miplayer.activities.AppTemplateActivity;
import com.media.miplayer.activities.FavoriteActivity;
import com.media.miplayer.activities.RecentActivity;
import com.media.miplayer.activities.ShoutcastActivity;
import com.media.miplayer.activities.UberActivity;
import com.media.miplayer.models.AppTemplateModel;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.AppStartupScreen;
import com.media.miplayer.utils.PreferenceHelper;

public class AppTemplateFragment extends Fragment implements View.OnClickListener,ViewPager.OnPageChangeListener{

    private static final String TAG = AppTemplateFragment.class.getSimpleName();
    private ViewPager mPager;
    private Button nextButton,skipButton;
    private TemplatePagerAdapter mAdapter;
    private Intent intent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the child fragment manager, so the page fragments belong to this fragment
        // rather than the host activity; it is attached to the pager later, in onActivityCreated.
        mAdapter = new TemplatePagerAdapter(getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_template, container,false);
        mPager = (ViewPager)rootView.findViewById(R.id.app_temp_pager);
        nextButton = (Button)rootView.findViewById(R.id.app_temp_next_button);
        // With the White theme the button text is set to the white color resource; other themes
        // keep the layout's color.
        if(PreferenceHelper.getTheme(AppApplication.getInstance())== R.style.White) {
            nextButton.setTextColor(ContextCompat.getColor(AppApplication.getInstance(),R.color.white));
        }
        return rootView;
    }


    /**
     * Relies on instantiateItem of FragmentStatePagerAdapter to return the fragment held for that
     * position or to make one; mPager must already be set, so call this only after onCreateView.
     */
    public Fragment getCurrentPagerFragment(int position) {
        FragmentStatePagerAdapter pagerAdapter = (FragmentStatePagerAdapter) mPager.getAdapter();
        return (Fragment) pagerAdapter.instantiateItem(mPager, position);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null check keeps an adapter the pager already has instead of replacing it.
        if(mPager.getAdapter()==null) {
            mPager.setAdapter(mAdapter);
        }
        // Registering this fragment lets onPageSelected swap the button label as pages change.
        mPager.addOnPageChangeListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()== R.id.app_temp_next_button){
            // Only the last index, page count minus one, ends the walkthrough; with 3 pages that
            // is index 2, and any earlier index just scrolls forward.
            if(mPager.getCurrentItem()== AppTemplateModel.getAppTemplatePageSize()-1){
                try {
                    // The cast assumes the host is AppTemplateActivity; if that or anything else
                    // in this branch throws, the catch below repeats the launch using the
                    // AppStartupScreen constants.
                    if(((AppTemplateActivity)getActivity()).shouldFinishActivity()){
                        getActivity().finish();
                    }else {
                        // Any stored value outside 1 to 4 falls back to ShoutcastActivity.
                        switch (PreferenceHelper.getAppStartupScreen(getActivity().getApplicationContext())) {
                            case 1:
                                intent = new Intent(getActivity(), ShoutcastActivity.class);
                                break;
                            case 2:
                                intent = new Intent(getActivity(), UberActivity.class);
                                break;
                            case 3:
                                intent = new Intent(getActivity(), FavoriteActivity.class);
                                break;
                            case 4:
                                intent = new Intent(getActivity(), RecentActivity.class);
                                break;
                            default:
                                intent = new Intent(getActivity(), ShoutcastActivity.class);
                                break;
                        }
                        startActivity(intent);
                        getActivity().finish();
                        // Stores true for the template visibility preference once the walkthrough
                        // has been left through a startup screen.
                        PreferenceHelper.setAppTemplateVisibility(getContext(), true);
                    }
                }catch (Exception e){
                    // Same mapping as above, matched against the named AppStartupScreen constants,
                    // with ShoutcastActivity again as the default.
                    switch (PreferenceHelper.getAppStartupScreen(getActivity())) {
                        case AppStartupScreen.SHOUTCAST:
                            intent = new Intent(getActivity(), ShoutcastActivity.class);
                            break;
                        case AppStartupScreen.UBER:
                            intent = new Intent(getActivity(), UberActivity.class);
                            break;
                        case AppStartupScreen.FAVORITE:
                            intent = new Intent(getActivity(), FavoriteActivity.class);
                            break;
                        case AppStartupScreen.RECENTS:
                            intent = new Intent(getActivity(), RecentActivity.class);
                            break;
                        default:
                            intent = new Intent(getActivity(), ShoutcastActivity.class);
                            break;
                    }
                    startActivity(intent);
                    getActivity().finish();
                    PreferenceHelper.setAppTemplateVisibility(getContext(), true);
                }
            }else {
                // Scrolls one page ahead with animation; onPageSelected then updates the label.
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            }

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The last page shows the done label and every other page shows the next label.
        if(position== AppTemplateModel.getAppTemplatePageSize()-1){
            nextButton.setText(R.string.app_temp_done);
        }else {
            nextButton.setText(R.string.app_temp_next);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Makes a fresh AppTemplatePages for each requested position; the count comes from
     * AppTemplateModel, so every index below it must be one the model can serve.
     */
    private class TemplatePagerAdapter extends FragmentStatePagerAdapter{

        public TemplatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return AppTemplatePages.getInstance(position);
        }

        @Override
        public int getCount() {
            return AppTemplateModel.getAppTemplatePageSize();
        }
    }
}
