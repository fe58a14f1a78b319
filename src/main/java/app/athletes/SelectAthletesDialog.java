/*
 * Shows a four-column grid built from the given list and lets the user confirm a set of choices.
 * Both constructor lists are copied: athletes into the adapter's backing list, and selected into
 * selectedAthletes. SelectionAdapter reads selectedAthletes to draw each cell at full or faded
 * opacity. Item taps go to a CallbackAdapter built with code 5 and this dialog. Cancel only
 * dismisses. Confirm passes the selection to the listener and dismisses, but does nothing while
 * the selection is empty.
 */
package app.athletes;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ViewClickListener;
import app.collection.CollectionUtils;
import app.notifications.CallbackAdapter;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public final class SelectAthletesDialog extends BaseDialog {

    public final RecyclerView recyclerView;
    public final TextView cancelButton;
    public final TextView confirmButton;

    /**
     * Holds the current choices. This same list object, not a copy, is handed to the listener on
     * confirm, and the adapter checks contains against it on every bind.
     */
    public final ArrayList selectedAthletes;

    public final SelectionAdapter adapter;
    public OnAthletesSelectedListener listener;

    public SelectAthletesDialog(Context context, ArrayList athletes, ArrayList selected) {
        super(context, R.style.Theme_RoxsDialog_Dim);
        ArrayList athleteList = new ArrayList();
        selectedAthletes = new ArrayList();
        View.OnClickListener clickListener = new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.tv_cancel) {
                    SelectAthletesDialog.this.dismiss();
                } else if (viewId == R.id.tv_confirm && !CollectionUtils.isEmpty(selectedAthletes)) {
                    // Reached only for confirm with a non-empty selection. If no listener is set,
                    // the choice is dropped but the dialog still closes.
                    if (listener != null) {
                        listener.onAthletesSelected(selectedAthletes);
                    }
                    SelectAthletesDialog.this.dismiss();
                }
            }
        };


        athleteList.addAll(athletes);
        selectedAthletes.addAll(selected);

        recyclerView = findViewById(R.id.dialog_recycler);
        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.tv_confirm);

        adapter = new SelectionAdapter(this, athleteList);
        recyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), 4));
        recyclerView.setAdapter(adapter);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        // SelectionAdapter reads selectedAthletes only while binding, so any change to that list
        // shows in the cell alphas only after the adapter is notified.
        adapter.setOnItemClickListener(new CallbackAdapter(5, this));
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.dialog_select_athletes;
    }

    public interface OnAthletesSelectedListener {
        /**
         * Declared with List<String>, while the field passed in is a raw ArrayList. Its elements
         * are the values that mode 0 of SelectionAdapter casts to String.
         */
        void onAthletesSelected(List<String> selected);
    }
}
