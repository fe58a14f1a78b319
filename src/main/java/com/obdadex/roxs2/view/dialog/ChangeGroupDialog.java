/*
 * Lets the user move one sub-ROX to another group or take it out of its group. The sub-ROX comes
 * from the sub_roxs argument set through the Builder's bundle, and the dialog lists every group in
 * App.instance.roxsGroups except its current one. Either action updates the in-memory groups,
 * stores the new group id against the device's MAC, posts a GroupStatusChange event and closes the
 * dialog.
 */
package com.obdadex.roxs2.view.dialog;

import org.greenrobot.eventbus.EventBus;
import app.brightness.CallbackDispatcher;
import app.listeners.TertiaryViewClickRouter;
import app.icon.ImageResolver;


import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.db.SubRoxsPO;
import com.obdadex.roxs2.model.event.GroupStatusChange;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.ListIterator;

import kale.ui.view.dialog.BaseCustomDialog;
import kale.ui.view.dialog.BaseEasyDialog;
import kale.ui.view.dialog.EasyDialog;

public class ChangeGroupDialog extends BaseCustomDialog
{

	private RecyclerView mRvRoxsGroup;

	private ImageView mImgRox;

	private Button mBtnUngroup;

	private SubRoxs mSubRoxs;

	private BaseQuickAdapter<RoxsGroup, BaseViewHolder> mAdapterGroups;

	private void initData() {
	}

	public static final class Builder extends BaseEasyDialog.Builder<Builder> {

		/**
		 * Arguments handed to the dialog: createDialog attaches them, and onCreate reads the
		 * sub_roxs entry from them.
		 */
		public final Bundle args = new Bundle();

		public Builder(FragmentActivity fragmentActivity) {
			super(fragmentActivity);
		}

		@Override // kale.ui.view.dialog.BaseEasyDialog.Builder
		public final EasyDialog createDialog() {
			ChangeGroupDialog changeGroupDialog = new ChangeGroupDialog();
			changeGroupDialog.setArguments(this.args);
			return changeGroupDialog;
		}
	}

	/**
	 * removedFromGroup sets the group id to 0 before saving, so the stored record marks the device
	 * as ungrouped.
	 */
	private void ungroup()
	{
		removedFromGroup();
		saveOrUpdate();
		groupStatusChange();
		dismissAllowingStateLoss();
	}

	private void handleUngroupClick(View view)
	{
		ungroup();
	}

	private void groupStatusChange()
	{
		EventBus.getDefault().post(new GroupStatusChange(this.mSubRoxs));
	}

	private void initAdapter()
	{
		// Works on a copy, so removing the current group from the choices leaves the shared group
		// list untouched.
		ArrayList<RoxsGroup> arrayList = new ArrayList(App.instance.roxsGroups);
		ListIterator<RoxsGroup> iterator = arrayList.listIterator();
		while (iterator.hasNext()) {
			if (iterator.next().groupId == this.mSubRoxs.groupId) {
				iterator.remove();
			}
		}
		this.mAdapterGroups = new BaseQuickAdapter<RoxsGroup, BaseViewHolder>(R.layout.item_roxs_group_status, arrayList) {

			@Override
			public final void convert(BaseViewHolder holder, RoxsGroup item)
			{
				holder.setImageResource(R.id.img_roxs, ImageResolver.getGroupIcon(item.groupId)).setText(R.id.tv_roxs_name, ChangeGroupDialog.this.getString(R.string.roxs_number, item.groupId));
			}
		};
	}

	public void initRecyclerView()
	{
		// Lays the groups out as a horizontal, non-reversed list.
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), 0, false);
		this.mRvRoxsGroup.setLayoutManager(layoutManager);
		this.mRvRoxsGroup.setAdapter(this.mAdapterGroups);
	}

	private void removedFromGroup()
	{
		// Removes the sub-ROX from the group matching its current id and resets that id to 0. It
		// must run before the id is changed, because it finds the group by the old id.
		for (RoxsGroup roxsGroup : App.instance.roxsGroups)
		{
			if (roxsGroup.groupId == this.mSubRoxs.groupId)
			{
				roxsGroup.removeSubRoxs(this.mSubRoxs);
				this.mSubRoxs.groupId = 0;
			}
		}
	}

	private void saveOrUpdate()
	{
		SubRoxsPO po = new SubRoxsPO(this.mSubRoxs.groupId, this.mSubRoxs.mac);
		// Keys the stored row by MAC, so each device has a single record that is updated rather
		// than duplicated.
		po.saveOrUpdate("mac = ?", po.mac);
	}

	@Override // kale.ui.view.dialog.BaseCustomDialog
	public void bindViews(View view)
	{
		this.mImgRox = (ImageView) view.findViewById(R.id.img_roxs);
		this.mRvRoxsGroup = (RecyclerView) view.findViewById(R.id.rv_roxs_group);
		this.mBtnUngroup = (Button) view.findViewById(R.id.btn_remove);
		this.mBtnUngroup.getPaint().setFlags(9);
		// Order matters: the adapter needs mSubRoxs from onCreate, and initRecyclerView needs the
		// adapter to be built first.
		initData();
		initAdapter();
		initRecyclerView();
	}

	public static void onGroupItemClicked(ChangeGroupDialog changeGroupDialog, final BaseQuickAdapter baseQuickAdapter, final View view, final int i) {
		changeGroupDialog.handleGroupItemClick(baseQuickAdapter, view, i);
	}

	private void handleGroupItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
		RoxsGroup roxsGroup = this.mAdapterGroups.getItem(i);
		// A position with no item is ignored. Otherwise the device leaves its old group, takes the
		// new id, stops being marked doze and is saved, then it is added to the new group before
		// the event is posted.
		if (roxsGroup != null) {
			removedFromGroup();
			SubRoxs subRoxs = this.mSubRoxs;
			subRoxs.groupId = roxsGroup.groupId;
			subRoxs.doze = false;
			saveOrUpdate();
			roxsGroup.addSubRoxs(this.mSubRoxs);
			groupStatusChange();
			dismissAllowingStateLoss();
		}
	}

	@Override // kale.ui.view.dialog.BaseCustomDialog, kale.ui.view.dialog.EasyDialog, androidx.fragment.app.Fragment
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null)
		{
			this.mSubRoxs = (SubRoxs) args.getSerializable("sub_roxs");
		}
	}

	@Override // kale.ui.view.dialog.BaseCustomDialog
	public void setViews()
	{
		this.mImgRox.setImageResource(ImageResolver.getRoxIcon(this.mSubRoxs.groupId));
		// A dozing device is drawn at half opacity.
		if (this.mSubRoxs.doze)
		{
			this.mImgRox.setAlpha(0.5f);
		}
		this.mAdapterGroups.setOnItemClickListener(new CallbackDispatcher(20, this));
		// An ungrouped device gets a dimmed remove button with no click listener, since there is
		// no group to leave.
		if (this.mSubRoxs.groupId == 0)
		{
			this.mBtnUngroup.setAlpha(0.3f);
		}
		else
		{
			this.mBtnUngroup.setOnClickListener(new TertiaryViewClickRouter(8, this));
		}
	}

	@Override // kale.ui.view.dialog.BaseCustomDialog
	public int getLayoutResId()
	{
		return R.layout.popup_change_group;
	}

	public static void onUngroupClicked(ChangeGroupDialog changeGroupDialog, View view)
	{
		changeGroupDialog.handleUngroupClick(view);
	}
}
