/*
 * Lists saved LED sequences from the LitePal database and lets the user delete one or hand one
 * back to the calling page. initData loads every LedSequence and attaches its LedNode rows. The
 * adapter draws each sequence as a grid of 60 nodes, and onItemChildClick handles the apply and
 * delete buttons on each row. initData must run before initAdapter, since the adapter is built on
 * mLedSequenceList.
 */
package com.obdadex.roxs2.fragment.dev;

import app.util.AppHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.model.db.LedNode;
import com.obdadex.roxs2.model.db.LedSequence;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class LedPresetFragment extends BasePopFragment {

    public static LedPresetFragment newInstance() {
        Bundle args = new Bundle();
        LedPresetFragment fragment = new LedPresetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView mRvLedSequence;

    private List<LedSequence> mLedSequenceList;
    private BaseQuickAdapter<LedSequence, BaseViewHolder> mAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_led_preset;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void doAction() {
        super.doAction();
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // Each bind builds a fresh 60-node grid and a nested adapter for its row.
        mAdapter = new BaseQuickAdapter<LedSequence, BaseViewHolder>(
                R.layout.rv_item_led_sequence, mLedSequenceList) {
            @Override
            public void convert(@NonNull BaseViewHolder helper, LedSequence item) {
                List<LedNode> ledNodeArrayList = new ArrayList<>();

                RecyclerView rvLedNode = helper.getView(R.id.rv_led_node);

                // Produces indices 1-60 grouped by i: pass i gives i, i+6, ..., i+54, so i=1
                // yields 1, 7, ..., 55. In the ten-span horizontal grid each pass of ten fills one
                // column, and reverseLayout places the first column at the far end.
                for (int i = 1; i <= 6; i++) {
                    for (int j = 0; j < 10; j++) {
                        ledNodeArrayList.add(new LedNode(i + j * 6));
                    }
                }
                // Copies the colour of each stored node onto the grid node with the same index.
                // Cells with no stored node keep the colour set by the LedNode(int) constructor,
                // and stored indices outside 1-60 match nothing.
                for (LedNode recordNode : item.nodeList) {
                    for (LedNode node : ledNodeArrayList) {
                        if (recordNode.index == node.index) {
                            node.color = recordNode.color;
                        }
                    }
                }
                LedNodeAdapter ledNodeAdapter = new LedNodeAdapter(
                        R.layout.gv_item_sos_matrix, ledNodeArrayList);
                rvLedNode.setAdapter(ledNodeAdapter);
                rvLedNode.setLayoutManager(new GridLayoutManager(_mActivity, 10, GridLayoutManager.HORIZONTAL, true));
                // Registers both buttons so their clicks reach onItemChildClick with this row's
                // position.
                helper.addOnClickListener(R.id.btn_apply_preset)
                        .addOnClickListener(R.id.btn_delete_preset);
            }
        };
    }

    @Override
    public void initData() {
        super.initData();

        // Uses one query for all sequences, then one query per sequence for its nodes by
        // sequence_id.
        mLedSequenceList = LitePal.findAll(LedSequence.class);
        for (LedSequence ledSequence : mLedSequenceList) {
            ArrayList<LedNode> led_sequence = (ArrayList<LedNode>) LitePal
                    .where("sequence_id = ?", String.valueOf(ledSequence.id))
                    .find(LedNode.class);
            ledSequence.nodeList = led_sequence;
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mRvLedSequence = view.findViewById(R.id.rv_led_sequence);
        View viewReturn = view.findViewById(R.id.btn_led_preset_return);
        addBackListener(viewReturn);
        initRecyclerView();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        mRvLedSequence.setAdapter(mAdapter);
        mRvLedSequence.setLayoutManager(layoutManager);
    }

    @Override
    public void setListener() {
        super.setListener();
        mAdapter.setOnItemChildClickListener(this::onItemChildClick);
    }

    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // position indexes mLedSequenceList, so it must stay in step with the adapter's rows
            // after removals.
            LedSequence ledSequence = mLedSequenceList.get(position);
            switch (view.getId()) {
                case R.id.btn_delete_preset:
                    // delete() returns the number of rows removed; the toast shows only when it is
                    // positive, but the row leaves the adapter either way.
                    if (ledSequence.delete() > 0) {
                        if (AppHelper.toast == null) {
                            AppHelper.toast = Toast.makeText(App.instance, "Successfully", Toast.LENGTH_SHORT);
                        }
                        AppHelper.toast.setText("Successfully");
                        AppHelper.toast.show();
                    }
                    mAdapter.remove(position);
                    break;
                case R.id.btn_apply_preset:
                    Bundle bundle = new Bundle();
                    // Returns only the stored nodes, not the 60-node display grid, under the key
                    // led_sequence with RESULT_OK, then closes the page.
                    bundle.putSerializable("led_sequence", ledSequence.nodeList);
                    setFragmentResult(RESULT_OK, bundle);
                    back();
                    break;
            }
    }
}
