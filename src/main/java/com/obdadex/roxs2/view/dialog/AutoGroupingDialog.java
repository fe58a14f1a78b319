/*
 * Asks how many groups to split the connected ROXs into and reports the chosen number. When views
 * are bound, it counts the sub-ROXs of every host that are not RFID units and derives the number
 * picker's allowed range from that count. If there are none, it falls back to the RFID count. The
 * picker value is read when the positive button is clicked and passed to the listener given to
 * setPositiveButton, while the negative button dismisses the dialog.
 */
package com.obdadex.roxs2.view.dialog;

import app.listeners.SecondaryViewClickRouter;
import app.listeners.ViewClickRouter2;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import android.util.Pair;
import com.obdadex.roxs2.view.add.AddSubtractViewDialog;

import app.layout.RecyclerLayoutHelper;
import logging.CodeLogger;
import app.log.Logger3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kale.ui.view.dialog.BaseCustomDialog;
import kale.ui.view.dialog.BaseEasyDialog;
import kale.ui.view.dialog.EasyDialog;

public class AutoGroupingDialog extends BaseCustomDialog
{

	private OnPositiveListener mPositiveListener;

	private TextView mTvTitle;

	private TextView mTvMessage;

	private AddSubtractViewDialog mAddSubtractView;

	private Button mBtnNegative;

	private Button mBtnPositive;

	/**
	 * Holds one (group count, units per group) pair per allowed group count. It is filled in
	 * bindViews and read there to set the picker range.
	 */
	private final ArrayList<Pair<Integer, Integer>> mEntries = new ArrayList();

	public static final class Builder extends BaseEasyDialog.Builder<Builder>
	{
		public Builder(Context context)
		{
			super(context);
		}

		@Override // kale.ui.view.dialog.BaseEasyDialog.Builder
		public final EasyDialog createDialog()
		{
			return new AutoGroupingDialog();
		}
	}

	public interface OnPositiveListener
	{
		void onPositive(int groupNumber);
	}

	/**
	 * The listener must have been set through setPositiveButton.
	 */
	private void onPositiveClicked(View view)
	{
		int number = this.mAddSubtractView.getNumber();
		this.mPositiveListener.onPositive(number);
	}

	private void onNegativeClicked(View view)
	{
		dismissAllowingStateLoss();
	}

	@Override // kale.ui.view.dialog.BaseCustomDialog
	public void bindViews(View view)
	{
		this.mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		this.mTvMessage = (TextView) view.findViewById(R.id.tv_message);
		this.mAddSubtractView = (AddSubtractViewDialog) view.findViewById(R.id.add_roxs_number);
		this.mBtnNegative = (Button) view.findViewById(R.id.btn_left);
		this.mBtnPositive = (Button) view.findViewById(R.id.btn_right);
		// Counts sub-ROXs across all hosts, skipping RFID ones. This count bounds the group
		// choices below.
		ArrayList hostRoxsList = App.instance.hostRoxsList;
		Iterator iterator = hostRoxsList.iterator();
		int roxsNumber = 0;
		while (iterator.hasNext())
		{
			for (SubRoxs roxs : ((HostRoxs) iterator.next()).subRoxsList)
			{
				if (!roxs.isRfidROX())
				{
					roxsNumber++;
				}
			}
		}
		CodeLogger.logValue(roxsNumber, "getRoxsCountExcludedRfid() called with: roxsCount = [", "]");
		this.mTvTitle.setText(R.string.how_many_group);
		// Offers 1 to 4 groups as long as each group still gets at least one unit, and stops at
		// the first i that would leave a group empty. For example, 3 non-RFID units give (1,3),
		// (2,1) and (3,1), then stop at i = 4.
		for (int i = 1; i <= 4; i++)
		{
			int groups = roxsNumber / i;
			if (groups >= 1)
			{
				this.mEntries.add(new Pair<>(Integer.valueOf(i), Integer.valueOf(groups)));
			}
			else
			{
				break;
			}
		}
		this.mAddSubtractView.minValue = 1;
		// With no non-RFID units the list stays empty, so the maximum comes from the RFID count
		// instead, capped at 4, and the picker starts at 1. The early return skips the list-based
		// range.
		if (this.mEntries.size() == 0)
		{
			AddSubtractViewDialog addSubtractViewDialog = this.mAddSubtractView;
			int rfidRoxsCount = 0;
			Iterator rfidIterator = App.instance.hostRoxsList.iterator();
			while (rfidIterator.hasNext())
			{
				for (SubRoxs roxs : ((HostRoxs) rfidIterator.next()).subRoxsList)
				{
					if (roxs.isRfidROX())
					{
						rfidRoxsCount++;
					}
				}
			}
			Logger3.debug("getRfidRoxsCount() called with: roxsCount = [" + rfidRoxsCount + "]");
			addSubtractViewDialog.buyMax = Math.min(rfidRoxsCount, 4);
			this.mAddSubtractView.setNumber(1);
			return;
		}
		// The maximum is the group count stored in the entry that elementFromEnd returns for
		// offset 1. The picker starts at 2 when at least two choices exist, otherwise at 1.
		this.mAddSubtractView.buyMax = ((Integer) ((Pair) RecyclerLayoutHelper.elementFromEnd(this.mEntries, 1)).first).intValue();
		this.mAddSubtractView.setNumber(this.mEntries.size() > 1 ? 2 : 1);
	}

	public void setPositiveButton(OnPositiveListener onPositiveListener)
	{
		this.mPositiveListener = onPositiveListener;
	}

	@Override // kale.ui.view.dialog.BaseCustomDialog
	public void setViews()
	{
		this.mBtnNegative.setOnClickListener(new ViewClickRouter2(5, this));
		this.mBtnPositive.setOnClickListener(new SecondaryViewClickRouter(5, this));
	}

	@Override // kale.ui.view.dialog.BaseCustomDialog
	public int getLayoutResId()
	{
		return R.layout.popup_how_many_group;
	}

	/**
	 * Static forwarders that let code outside the class reach the private click handlers.
	 */
	public static void dispatchNegativeClick(AutoGroupingDialog autoGroupingDialog, final View view)
	{
		autoGroupingDialog.onNegativeClicked(view);
	}

	public static void dispatchPositiveClick(AutoGroupingDialog autoGroupingDialog, final View view)
	{
		autoGroupingDialog.onPositiveClicked(view);
	}
}
