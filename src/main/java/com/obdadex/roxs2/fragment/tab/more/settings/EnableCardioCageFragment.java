/*
 * Turns a host-side feature on or off by writing a signed packet to every host in
 * RoxsCommander.hosts. The enable and disable packets differ only in their body, "01" versus "00".
 * Disable sends at once. Enable first shows EnableCardioCageDialog, and sends only when the
 * dialog's confirmation reaches confirmEnable. Either path then shows a prompt that cannot be
 * cancelled, whose OK button dismisses it and closes the page. The public static methods let
 * outside listener classes call the private instance methods.
 */
package com.obdadex.roxs2.fragment.tab.more.settings;

import app.listeners.AdapterEventRouter;
import app.ble.RoxsCommander;
import app.callback2.CommandCallback;
import app.mivoro.ChannelData;
import app.mivoro.SignedAuthPacket;
import app.ui.dialog2.EnableCardioCageDialog;

import android.os.Bundle;
import android.view.View;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.allen.library.SuperButton;

import java.util.ArrayList;

public class EnableCardioCageFragment extends BasePopFragment {

    private SuperButton mBtnEnable;
    private SuperButton mBtnDisable;
    
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_enable_cardio_cage;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        addBackListener(view.findViewById(R.id.back_pop));

        mBtnEnable = view.findViewById(R.id.btn_enable);
        mBtnDisable = view.findViewById(R.id.btn_disable);
    }

    @Override
    public void setListener() {
        super.setListener();

        // Method references bind to the private overloads that take only a View.
        mBtnEnable.setOnClickListener(this::onEnableClick);
        mBtnDisable.setOnClickListener(this::onDisableClick);
    }

    public static EnableCardioCageFragment newInstance() {
        return new EnableCardioCageFragment();
    }

    @Override
    public String getPageName() {
        return "Enable CardioCage";
    }

    private void clickEnable() {
        EnableCardioCageDialog dialog = new EnableCardioCageDialog(_mActivity);
        // The dialog's callback holds this fragment, so the enable packets go out only when the
        // dialog confirms.
        dialog.callback = new AdapterEventRouter(0, this);
        dialog.show();
    }

    private void onEnableClick(View v) {
        clickEnable();
    }

    /** The enable button, reached through ConfirmDismissListener. */
    public static void onEnableClick(EnableCardioCageFragment fragment, View v) {
        fragment.clickEnable();
    }

    /** The enable button of EnableCardioCageDialog. */
    public static void onEnableConfirmed(EnableCardioCageFragment fragment) {
        fragment.confirmEnable();
    }

    /** The OK button of the success prompt, reached through MultiActionClickListener (kind 5). */
    public static void onPromptConfirmClick(EnableCardioCageFragment fragment, PromptDialog dialog, View v) {
        fragment.onPromptConfirm(dialog, v);
    }

    private void onDisableClick(View v) {
        RoxsCommander commander = RoxsCommander.getInstance();
        // Sends one packet per host, addressed by its mac. An empty host list sends nothing, but
        // the prompt still appears.
        for (HostRoxs roxs : (ArrayList<HostRoxs>) commander.hosts) {
            String address = roxs.mac;
            ChannelData channelData = new ChannelData(255, "0c");
            SignedAuthPacket command = new SignedAuthPacket();
            command.head = "C4";
            command.body = "00";
            command.tail = "00";
            command.key = channelData;
            
            // Writes are issued one after another without waiting for replies. The prompt below
            // shows as soon as the loop ends, not when the hosts answer.
            commander.writePacket(address, command, new CommandCallback(3));
        }
        
        String message = getString(R.string.warn_cardio_cage_disabled);
        popupSuccessDialog(message);
    }

    private void popupSuccessDialog(String message) {
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setTitle2(getString(R.string.title_warning_dialog));
        builder.setMessage2(message);
        builder.setButtonColor(1);
        PromptDialog dialog = (PromptDialog) builder.build();
        
        // With cancel disabled, the OK button is the only way out, so back() always follows the
        // prompt.
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.label_ok), 
                v -> onPromptConfirm(dialog, v));
        dialog.show(getChildFragmentManager());
    }
    
    private void onPromptConfirm(PromptDialog promptDialog, View v) {
        // The dialog is dismissed before the page pops, using the state-loss-tolerant variant.
        promptDialog.dismissAllowingStateLoss();
        back();
    }

    private void confirmEnable() {
        RoxsCommander commander = RoxsCommander.getInstance();
        for (HostRoxs roxs : (ArrayList<HostRoxs>) commander.hosts) {
            String address = roxs.mac;
            ChannelData channelData = new ChannelData(255, "0c");
            SignedAuthPacket command = new SignedAuthPacket();
            command.head = "C4";
            // This body value is the only field that differs from the disable packet.
            command.body = "01";
            command.tail = "00";
            command.key = channelData;
            commander.writePacket(address, command, new CommandCallback(3));
        }
        
        String message = getString(R.string.warn_cardio_cage_enabled);
        popupSuccessDialog(message);
    }
}
