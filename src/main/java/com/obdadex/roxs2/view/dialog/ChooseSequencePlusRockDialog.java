/*
 * Shows a four-column grid of sequence-plus ROX faces passed in the roxs_faces argument, leaving
 * out dozing ones. onCreate fills the face list, bindViews wraps that same list in a
 * RockFaceAdapter, and setViews attaches the cancel, confirm and item-click handlers. Each of
 * these handlers only dismisses the dialog.
 */
package com.obdadex.roxs2.view.dialog;

import app.callback2.IndexedClickListener;
import app.listeners.MultiEventRouter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRoxsFace;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kale.ui.view.dialog.BaseCustomDialog;

public class ChooseSequencePlusRockDialog extends BaseCustomDialog
{

	private Button mBtnNegative;

	private Button mBtnPositive;

	private BaseQuickAdapter<SequencePlusRoxsFace, BaseViewHolder> mRoxsFaceAdapter;

	/**
	 * Filled once in onCreate, before bindViews creates the adapter over this same list, so the
	 * adapter sees the filtered faces without a later refresh.
	 */
	private final List<SequencePlusRoxsFace> mRoxsFaceData = new ArrayList();

	private RecyclerView mRvRock;

	private OnChooseRockListener onChooseRockListener;

	public interface OnChooseRockListener {
	}

	public void setOnChooseRockListener(OnChooseRockListener listener) {
	}

	@Override // kale.ui.view.dialog.BaseCustomDialog
	public void bindViews(View view) {
		this.mRvRock = (RecyclerView) view.findViewById(R.id.rv_rock);
		this.mBtnNegative = (Button) view.findViewById(R.id.btn_left);
		this.mBtnPositive = (Button) view.findViewById(R.id.btn_right);
		this.mRoxsFaceAdapter = new RockFaceAdapter(R.layout.item_rock, this.mRoxsFaceData);
		this.mRvRock.setLayoutManager(new GridLayoutManager(getContext(), 4));
		this.mRvRock.setAdapter(this.mRoxsFaceAdapter);
	}

	/**
	 * Static forwarders that let code outside the class reach the private handlers.
	 */
	public static void onCancelClicked(ChooseSequencePlusRockDialog chooseSequencePlusRockDialog, View view) {
		chooseSequencePlusRockDialog.cancel(view);
	}

	public static void onConfirmClicked(ChooseSequencePlusRockDialog chooseSequencePlusRockDialog, View view) {
		chooseSequencePlusRockDialog.confirm(view);
	}

	public static void onRockItemClicked(ChooseSequencePlusRockDialog chooseSequencePlusRockDialog, BaseQuickAdapter baseQuickAdapter, View view, int i) {
		chooseSequencePlusRockDialog.chooseRock(baseQuickAdapter, view, i);
	}

	private void cancel(View view) {
		dismissAllowingStateLoss();
	}

	private void confirm(View view) {
		dismissAllowingStateLoss();
	}

	private void chooseRock(BaseQuickAdapter adapter, View view, int i) {
		dismissAllowingStateLoss();
	}

	@Override // kale.ui.view.dialog.BaseCustomDialog, kale.ui.view.dialog.EasyDialog, androidx.fragment.app.Fragment
	public void onCreate(Bundle arguments) {
		super.onCreate(arguments);
		Bundle bundle = getArguments();
		// Without arguments the list stays empty and the grid shows nothing.
		if (bundle != null) {
			List roxsFaces = (List) bundle.getSerializable("roxs_faces");
			// A missing roxs_faces entry also leaves the grid empty.
			if (roxsFaces == null) {
				return;
			}
			Iterator it = roxsFaces.iterator();
			while (it.hasNext()) {
				SequencePlusRoxsFace sequencePlusRoxsFace = (SequencePlusRoxsFace) it.next();
				// Only faces not in doze are offered.
				if (!sequencePlusRoxsFace.isDoze()) {
					this.mRoxsFaceData.add(sequencePlusRoxsFace);
				}
			}
		}
	}

	@Override // kale.ui.view.dialog.BaseCustomDialog
	public void setViews() {
		this.mBtnNegative.getPaint().setFlags(9);
		this.mBtnPositive.getPaint().setFlags(9);
		this.mBtnNegative.setOnClickListener(new IndexedClickListener(5, this));
		// Confirm is wired through a lambda that calls onConfirmClicked, and the other two through
		// router objects with their own numeric codes.
		this.mBtnPositive.setOnClickListener(v -> onConfirmClicked(this, v));
		this.mRoxsFaceAdapter.setOnItemClickListener(new MultiEventRouter(17, this));
	}

	@Override // kale.ui.view.dialog.BaseCustomDialog
	public int getLayoutResId() {
		return R.layout.popup_choose_sequence_rock;
	}
}
