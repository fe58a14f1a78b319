package com.obdadex.roxs2.fragment.dev;

import H6.b_2;

import N6.a_2;

/**
 * The completion request in successAfter uses this. Its response is ignored.
 */
public final class SuccessCallback extends b_2 {

    public SuccessCallback() {
        super();
    }

    @Override
    public final void c(a_2<String> data) {

    }
}
