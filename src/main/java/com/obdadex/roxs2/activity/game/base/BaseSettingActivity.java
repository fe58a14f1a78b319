/*
 * Base for game setup screens that drive BLE devices identified by MAC. initData copies the
 * secondary list from App.instance, doAction sends a start command to every device and then calls
 * the readyToComplete hook, and stop pauses the devices, sends each an LED-mode packet and then
 * disconnects them. While the activity is registered, device notifications arrive through the
 * EventBus, and onEventMsgReceived routes them by their first byte to empty hooks that subclasses
 * override. The listenFor* methods send a DisplayPacket to one device; their no-argument forms
 * target mCurrentRoxMac, the first secondary.
 */
package com.obdadex.roxs2.activity.game.base;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.view.WindowManager;

import app.mivoro.DisplayPacket;
import app.mivoro.LedModePacket;

import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleActivity;
import com.obdadex.roxs2.model.event.EventMsgReceived;
import com.obdadex.roxs2.model.game.Game;

import app.collection.CollectionUtils;
import logging.CodeLogger;
import app.icon.EventMessages;
import app.log.Logger3;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSettingActivity extends BaseBleActivity {

   /**
    * Read once when the activity object is created, so a later replacement of App.instance.game is
    * not seen by this screen.
    */
   protected final Game mGame = App.instance.game;
   protected List<String> mRoxs;
   /**
    * Holds the first entry of mRoxs after initData; the no-argument listenFor* methods send to it.
    */
   protected String mCurrentRoxMac;


   @Override
   public void register() {
      // Must be paired with unRegister, or the bus keeps this activity as a subscriber and keeps
      // delivering notifications to it after it is gone.
      EventBus.getDefault().register(this);
   }

   @Override
   public void unRegister() {
      EventBus.getDefault().unregister(this);
   }


   @Override
   public abstract int getLayoutResId();


   @Override
   public void initPre() {
      // Keeps the display on while this window is shown, so the screen does not dim during a game.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   }

   @Override
   public void initData() {

      // Copies the secondaries so later changes to App.instance.secondaryList do not affect this
      // screen; that list must not be null. When it is empty, mCurrentRoxMac stays null and the
      // no-argument listenFor* methods pass that null on.
      mRoxs = new ArrayList<String>(App.instance.secondaryList);

      if (!CollectionUtils.isEmpty(mRoxs)) {
         mCurrentRoxMac = mRoxs.get(0);
      }
   }


   @Override
   public void doAction() {
      super.doAction();

      // Every device is handed the start command before readyToComplete is called, and the result
      // codes are only logged, so readyToComplete runs whether or not a send failed.
      for (String rox : mRoxs) {
         openGameMode(rox);
      }

      readyToComplete();
   }

   /**
    * Empty here; it is the last step of doAction and subclasses override it to begin their own
    * work.
    */
   public void readyToComplete() {

   }


   /**
    * The commands go out in three passes over the whole list rather than device by device: all
    * pauses first, then all LED packets, then all disconnects. With an empty mRoxs nothing is
    * sent.
    */
   public void stop() {

      for (String rox : mRoxs) {
         closeGyro(rox);
      }
      for (String rox : mRoxs) {
         closeLed(rox);
      }
      for (String rox : mRoxs) {
         closeGameMode(rox);
      }
   }



   public void closeLed(String mac) {
      // A LedModePacket built with no arguments is sent, and only its result code is logged.
      mWriter.sendPacket(mac, new LedModePacket(),
            code -> CodeLogger.log(code, "closeLed() called with: code = [", "]: "));
   }

   private void openGameMode(String mac) {
      mWriter.sendStartCommand(mac,
            code -> CodeLogger.log(code, "openGameMode() called with: code = [", "]: "));
   }

   private void closeGameMode(String mac) {
      mWriter.sendDisconnectCommand(mac,
            code -> CodeLogger.log(code, "closeGameMode() called with: code = [", "]: "));
   }

   private void closeGyro(String mac) {
      mWriter.sendPauseCommand(mac,
            code -> CodeLogger.log(code, "closeGyro() called with: code = [", "]: "));
   }

   // The first byte of a notification carries the event type
   @Subscribe
   public void onEventMsgReceived(EventMsgReceived event) {
      byte[] data = event.getValue();
      String mac = event.getMac();

      // An empty payload has no type byte, so it is neither dispatched nor logged. A first byte
      // outside 0x00 to 0x09 reaches no hook but is still logged below.
      if (data.length > 0) {
         switch (data[0]) {
            case 0x00:
               onLedTimeOutNotify(mac);
               break;
            case 0x01:
               onLed2TimeOutNotify(mac);
               break;
            case 0x02:
               onTapNotify(mac);
               break;
            case 0x03:
               onTapTimeOutNotify(mac);
               break;
            case 0x04:
               onBalanceErrorNotify(mac);
               break;
            case 0x05:
               onBalanceSuccessNotify(mac);
               break;
            case 0x06:
               onThrowNotify(mac);
               break;
            case 0x07:
               onRollUpNotify(mac);
               break;
            case 0x08:
               onVerticalNotify(mac);
               break;
            case 0x09:
               onRollDownNotify(mac);
               break;

            default:
               break;
         }
      }

      if (data.length > 0) {
         Logger3.debug("onNotify() called with: value = [" + "" + EventMessages.getInstance().getMessage(data[0]) + "]");
      }
   }



   public abstract void onAccelDataNotify(String mac, String data);

   /**
    * Each hook below is empty here and receives the MAC of the device that sent the notification;
    * subclasses override only the ones their game needs.
    */
   public void onLedTimeOutNotify(String mac) {

   }


   public void onLed2TimeOutNotify(String mac) {

   }

   public void onTapNotify(String mac) {

   }


   public void onTapTimeOutNotify(String mac) {

   }

   public void onBalanceErrorNotify(String mac) {

   }


   public void onBalanceSuccessNotify(String mac) {

   }


   public void onThrowNotify(String mac) {

   }


   public void onRollUpNotify(String mac) {

   }


   public void onVerticalNotify(String mac) {

   }


   public void onRollDownNotify(String mac) {

   }

   public void listenForTap() {
      listenForTap(mCurrentRoxMac, new DisplayPacket("01"));
   }

   /**
    * The write result is ignored, so a failed send leaves no trace here.
    */
   public void listenForTap(String mac, DisplayPacket packet) {

      mWriter.sendPacket(mac, packet, code -> {
      });
   }


   /**
    * Unlike the other listeners it has no no-argument form, so callers must always pass the MAC
    * and the packet.
    */
   public void listenForBalance(String mac, DisplayPacket packet) {
      mWriter.sendPacket(mac, packet, code -> {
      });
   }

   public void listenForThrow() {
      listenForThrow(mCurrentRoxMac, new DisplayPacket("03"));
   }


   public void listenForThrow(String mac, DisplayPacket packet) {

      mWriter.sendPacket(mac, packet, code -> {
      });
   }

   public void listenForVertical() {

      listenForVertical(mCurrentRoxMac, new DisplayPacket("04"));
   }

   public void listenForVertical(String mac, DisplayPacket packet) {

      mWriter.sendPacket(mac, packet, code -> {
      });
   }

   public void listenForRollDown() {

      listenForRollDown(mCurrentRoxMac, new DisplayPacket("05"));
   }

   public void listenForRollDown(String mac, DisplayPacket packet) {

      mWriter.sendPacket(mac, packet, code -> {
      });
   }

   // Bridges of the write-result routers: each result only goes to the log.
   public static void logCloseLed(int code) {
      CodeLogger.log(code, "closeLed() called with: code = [", "]: ");
   }

   public static void onResultCode(int code) {
      CodeLogger.log(code, "openGameMode() called with: code = [", "]: ");
   }

   public static void logCloseGameMode(int code) {
      CodeLogger.log(code, "closeGameMode() called with: code = [", "]: ");
   }

   public static void handleBalanceResult(int code) {
   }

   public static void handleRollDownResult(int code) {
   }
}
