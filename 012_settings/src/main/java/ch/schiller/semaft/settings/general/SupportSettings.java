/*
 * Declares one device-level XML setting holding a SupportSetting value, and the section name it
 * belongs to.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public class SupportSettings extends AbstractSettingsProvider {

   /**
    * The default is built once, when the class is initialized, so ESemaMode.isCS104System() is
    * read at that moment.
    */
   public static final XMLSettingsProperty<SupportSetting> EXECUTABLES = xmlSetting(ESettingLevel.DEVICE,
         SupportSettings.class, "generalsettings.support.executables", false, createDefaultSupportSetting(),
         SupportSetting.class);

   @Override
   public String getSectionName() {
      return "generalsettings.support";
   }

   private static SupportSetting createDefaultSupportSetting() {
      // CS104 systems get a single executable entry by default, and any other system gets an empty
      // SupportSetting.
      if (ESemaMode.isCS104System()) {
         return new SupportSetting(Arrays.asList(
                     new SupportSetting.Executable("SCHILLER Remote Support", "C:\\Service\\SCHILLER Remote Support\\SRS.exe")));
      } else {
         return new SupportSetting();
      }
   }
}
