/*
 * Shows the terms screen from a fixed layout. Its only behaviour is wiring the img_back view to
 * the base class's back handling, and newInstance creates it without arguments.
 */
package com.obdadex.roxs2.fragment.user;

import android.os.Bundle;
import android.view.View;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BasePopFragment;

public class AgreementFragment extends BasePopFragment {

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.addBackListener(view.findViewById(R.id.img_back));
    }

    @Override
    public String getPageName() {
        return "The Terms";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_agreement;
    }

    public static AgreementFragment newInstance() {
        return new AgreementFragment();
    }
}
