/*
 * Shows the how-to web page from ApiUrls.HOW_TO_URL through the drills web base class, wires the
 * back button, and switches to drills through onDrills whenever the base class intercepts a URL.
 */
package com.obdadex.roxs2.fragment.tab.setup;

import app.api.ApiUrls;

import android.os.Bundle;
import android.view.View;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.fragment.base.BaseDrillsFragment;

public class HowToFragment extends BaseDrillsFragment {

    public static HowToFragment newInstance(){
        return new HowToFragment();
    }

    @Override
    public String getPageName() {
        return "How-To";
    }

    @Override
    public String getWebUrl(){
        return ApiUrls.HOW_TO_URL;
    }


    @Override
    public int getLayoutResId(){
        return R.layout.fragment_how_to;
    }


    @Override
    public void initView(View rootView, Bundle savedInst){
        super.initView(rootView,savedInst);
        addBackListener(rootView.findViewById(R.id.img_back));
    }


    @Override
    public void onInterceptUrl() {
        onDrills();
    }

}
