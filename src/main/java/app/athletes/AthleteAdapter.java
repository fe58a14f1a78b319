/*
 * Binds each list item, cast to Athlete, into a row by writing its athlete field into the tv_name
 * text view.
 */
package app.athletes;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.Athlete;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public final class AthleteAdapter extends BaseQuickAdapter {
    @Override
    public void convert(BaseViewHolder baseViewHolder, Object o) {
        // Items must be Athlete instances; any other type throws ClassCastException here during
        // binding.
        Athlete athlete = (Athlete) o;
        baseViewHolder.setText(R.id.tv_name, athlete.athlete);
    }

    public AthleteAdapter(int i, List list) {
        super(i, list);
    }
}
