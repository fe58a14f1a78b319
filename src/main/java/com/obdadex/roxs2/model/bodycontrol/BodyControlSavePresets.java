/*
 * Packages BodyControlParameters with a title and description for saving as a preset. Title and
 * description go to the SavePresets constructor, and toString adds the inherited email, game_id,
 * game_name and game_version.
 */
package com.obdadex.roxs2.model.bodycontrol;

import com.obdadex.roxs2.model.preset.SavePresets;

public class BodyControlSavePresets extends SavePresets {
   private static final long serialVersionUID = 8210798571537589068L;
   public BodyControlParameters details;

   public BodyControlSavePresets(String preset_title, String preset_description, BodyControlParameters details) {
      super(preset_title, preset_description);
      this.details = details;
   }

   @Override
   public String toString() {
      return "BodyControlSavePresets{" + "email='" + email + '\'' + ", game_id=" + game_id + ", game_name='" + game_name + '\'' + ", game_version='" + game_version + '\'' + ", details=" + details + '}';
   }
}
