/*
 * Stand-in for Fragmentation's ISupportFragment (library not served): what SupportActivity and
 * SupportFragment need of a fragment they stack, plus the launch modes of start.
 */
package me.yokeyword.fragmentation;

import android.os.Bundle;

public interface ISupportFragment {
    /** Always adds a new fragment. */
    int STANDARD = 0;
    /** Adds nothing when a fragment of the same class is already on top of the container. */
    int SINGLETOP = 1;
    /** Pops back to an existing fragment of the same class, or adds one. */
    int SINGLETASK = 2;

    int RESULT_CANCELED = 0;

    int RESULT_OK = -1;

    void onSupportVisible();

    void onSupportInvisible();

    boolean isSupportVisible();

    /** Returns true when the fragment handled the back press. */
    boolean onBackPressedSupport();

    void onFragmentResult(int requestCode, int resultCode, Bundle data);

    void setFragmentResult(int resultCode, Bundle bundle);
}
