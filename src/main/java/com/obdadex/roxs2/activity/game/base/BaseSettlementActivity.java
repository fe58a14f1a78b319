/*
 * Base for result screens shown after a game. Change player is wired at once in setListener, but
 * play again gets its click listener only one second after doAction; both buttons share one
 * listener that picks the action by view id. Play again opens the subclass's target with the
 * bundle from getBundle and finishes this screen. Change player and back first post an
 * AthletesResultsUpload event and then open their targets, and the back key does nothing while
 * App.instance.sessionFlag is set. getConvertScore turns a score and the current Unix time in
 * seconds into a short string built from a salted alphabet.
 */
package com.obdadex.roxs2.activity.game.base;

import org.greenrobot.eventbus.EventBus;
import app.util3.AppInfo;
import app.listener.ViewClickListener;
import app.log.Logger3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.model.event.AthletesResultsUpload;
import com.obdadex.roxs2.model.game.Game;

public abstract class BaseSettlementActivity extends BaseContentActivity {


   protected final Game mGame = App.instance.game;
   protected Button mBtnPlayAgain;
   protected Button mBtnChangePlayer;


   @Override
   public abstract int getLayoutResId();

   public abstract Class getPlayAgainTargetClass();

   public abstract Class getChangePlayerTargetClass();


   @Override
   public String getPageName() {
      // getString takes a string resource id, so mGame.getName() yields a resource id rather than
      // text.
      return getString(mGame.getName()) + " – Result Screen";
   }

   @Override
   public String getPageSimpleName() {
      return "Program Results";
   }

   @Override
   public void initView(Bundle savedInstanceState) {
      mBtnPlayAgain = (Button) findViewById(R.id.btn_button);
      mBtnChangePlayer = (Button) findViewById(R.id.btn_change_player);

      addBackListener(findViewById(R.id.iv_setting_back));
   }

   @Override
   public void setListener() {
      // Only change player is wired here; play again is wired later, in doAction.
      mBtnChangePlayer.setOnClickListener(onClickListener);
   }


   @Override
   public void back() {
      // Leaving through back or change player posts this event, but play again does not.
      EventBus.getDefault().post(new AthletesResultsUpload());
      startActivity(new Intent(this, MainActivity.class));
   }


   @Override
   public void onBackPressedSupport() {
      // In remote session mode the back key is swallowed and a warning is logged; back() can still
      // be called directly.
      if (App.instance.sessionFlag) {
         Logger3.warn("远程启动模式下, 禁止返回键");
         return;
      }
      back();
   }

   @Override
   public void doAction() {
      super.doAction();
      // Until this runs, taps on play again do nothing. The field is read when the delay ends, and
      // the step is skipped if findViewById found no button.
      App.mainHandler.postDelayed(() -> {
         View mBtnPlayAgain = this.mBtnPlayAgain;
         if (mBtnPlayAgain != null) {
            mBtnPlayAgain.setOnClickListener(onClickListener);
         }
      }, 1000);
   }

   @Override
   public void unRegister() {
      super.unRegister();
   }



   private void playAgain() {
      // Finishing afterwards keeps this result screen from staying in the back stack under the new
      // round.
      Intent intent = new Intent(this, getPlayAgainTargetClass());
      intent.putExtra("play_again_bundle", getBundle());
      startActivity(intent);
      finish();
   }

   /**
    * The default is an empty Bundle; the play-again target receives whatever this returns under
    * the key play_again_bundle.
    */
   public Bundle getBundle() {
      return new Bundle();
   }

   private void changePlayer() {
      EventBus.getDefault().post(new AthletesResultsUpload());
      Intent intent = new Intent(this, getChangePlayerTargetClass());
      // With CLEAR_TOP, if the target is already in the back stack, the activities above it are
      // finished instead of a second copy being stacked on top.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
   }

   // Encodes the score together with the current time in seconds into a short hash string
   private String getConvertScore(int score) {
      // The salt is the key with each dash-separated part reversed
      StringBuilder builder = new StringBuilder();
      for (String part : AppInfo.getKey().split("-")) {
         builder.append(part == null ? null : new StringBuilder(part).reverse().toString());
         builder.append("-");
      }
      // Removes the dash appended after the last part; for example, a key "ab-cd" gives the salt
      // "ba-dc".
      String salt = builder.deleteCharAt(builder.length() - 1).toString();

      String defaultAlphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
      String alphabet = "";
      // Drops repeated characters and keeps them in first-seen order. The default alphabet has 62
      // distinct characters, so it passes unchanged and neither check below can fail.
      for (int i = 0; i < defaultAlphabet.length(); i++) {
         if (!alphabet.contains("" + defaultAlphabet.charAt(i))) {
            alphabet = alphabet + "" + defaultAlphabet.charAt(i);
         }
      }
      if (alphabet.length() < 16) {
         throw new IllegalArgumentException("alphabet must contain at least 16 unique characters");
      }
      if (alphabet.contains(" ")) {
         throw new IllegalArgumentException("alphabet cannot contains spaces");
      }

      // Separators are taken out of the alphabet
      String seps = "cfhistuCFHISTU";
      // A separator found in the alphabet is blanked out of the alphabet; a missing one is blanked
      // out of seps instead, and the blanks are stripped afterwards. With the default sets all 14
      // separators are present, which leaves 48 alphabet characters and 14 separators.
      for (int i = 0; i < seps.length(); i++) {
         int indexOf = alphabet.indexOf(seps.charAt(i));
         if (indexOf == -1) {
            seps = seps.substring(0, i) + " " + seps.substring(i + 1);
         } else {
            alphabet = alphabet.substring(0, indexOf) + " " + alphabet.substring(indexOf + 1);
         }
      }
      alphabet = alphabet.replaceAll("\\s+", "");
      seps = w5.b_2.k(seps.replaceAll("\\s+", ""), salt);
      // The ratio uses integer division: 48 / 14 gives 3, which is not above 3.5. When the branch
      // does run, the separator count becomes ceil(alphabet length / 3.5), never 1, and any
      // shortfall is moved from the front of the alphabet.
      if ("".equals(seps) || alphabet.length() / seps.length() > 3.5) {
         int sepsLength = (int) Math.ceil(alphabet.length() / 3.5);
         if (sepsLength == 1) {
            sepsLength++;
         }
         if (sepsLength > seps.length()) {
            int diff = sepsLength - seps.length();
            seps = seps + alphabet.substring(0, diff);
            alphabet = alphabet.substring(diff);
         } else {
            seps = seps.substring(0, sepsLength);
         }
      }
      alphabet = w5.b_2.k(alphabet, salt);

      // One guard per 12 alphabet characters, rounded up, so 48 characters give 4. Guards come
      // from seps only when the alphabet has fewer than 3 characters.
      int guardCount = (int) Math.ceil((double) alphabet.length() / 12);
      String guards;
      if (alphabet.length() < 3) {
         guards = seps.substring(0, guardCount);
         seps = seps.substring(guardCount);
      } else {
         guards = alphabet.substring(0, guardCount);
         alphabet = alphabet.substring(guardCount);
      }

      long[] numbers = {score, System.currentTimeMillis() / 1000L};
      for (int i = 0; i < 2; i++) {
         if (numbers[i] > 9007199254740992L) {
            throw new IllegalArgumentException("number can not be greater than 9007199254740992L");
         }
      }
      // numberHash is score % 100 plus seconds % 101. For example, a score of 250 and 1000 seconds
      // give 50 + 91 = 141, and the first output character is alphabet[141 % alphabet length].
      int numberHash = 0;
      for (int i = 0; i < 2; i++) {
         numberHash = (int) (numbers[i] % (i + 100) + numberHash);
      }
      char lottery = alphabet.toCharArray()[numberHash % alphabet.length()];
      String result = "" + lottery;
      for (int i = 0; i < 2; i++) {
         long number = numbers[i];
         // Before each number, the alphabet is reworked with a key made of the lottery character,
         // the salt and the alphabet itself, cut to the alphabet's length.
         alphabet = w5.b_2.k(alphabet, (lottery + salt + alphabet).substring(0, alphabet.length()));
         int length = alphabet.length();
         char[] chars = alphabet.toCharArray();
         String last = "";
         long value = number;
         // Writes the number in base alphabet length, most significant digit first: with 44
         // characters, 50 becomes chars[1] followed by chars[6]. A zero still yields one
         // character.
         do {
            long base = length;
            last = chars[(int) (value % base)] + last;
            value /= base;
         } while (value > 0L);
         result = result + last;
         if (i + 1 < 2) {
            // A single separator goes between the two encoded numbers, chosen from the score and
            // the first character of its encoding; none follows the time.
            int sepsIndex = (int) (number % (last.toCharArray()[0] + i) % seps.length());
            result = result + seps.toCharArray()[sepsIndex];
         }
      }

      // Padding up to the minimum length, which is 0 here
      if (result.length() < 0) {
         int guardIndex = (result.toCharArray()[0] + numberHash) % guards.length();
         result = guards.toCharArray()[guardIndex] + result;
         if (result.length() < 0) {
            int secondGuardIndex = (numberHash + result.toCharArray()[2]) % guards.length();
            result = result + guards.toCharArray()[secondGuardIndex];
         }
      }
      int halfLength = alphabet.length() / 2;
      while (result.length() < 0) {
         alphabet = w5.b_2.k(alphabet, alphabet);
         result = alphabet.substring(halfLength) + result + alphabet.substring(0, halfLength);
         int excess = result.length() - 0;
         if (excess > 0) {
            int startPos = excess / 2;
            result = result.substring(startPos, startPos + 0);
         }
      }
      return result;
   }

   private final ViewClickListener onClickListener = new ViewClickListener() {
      @Override
      public void onViewClick(View view) {
         // Dispatches by view id, and clicks from any other view are ignored.
         switch (view.getId()) {
            case R.id.btn_change_player:
               changePlayer();
               break;
            case R.id.btn_button:
               playAgain();
               break;
            default:
               break;
         }
      }
   };

}
