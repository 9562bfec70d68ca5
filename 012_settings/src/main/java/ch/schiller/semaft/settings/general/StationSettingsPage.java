/*
 * Builds the station page. It has a device ID field in every mode, an allow-multiple-instances
 * check box only in SEMA mode, and department and institute fields only in SDS mode. Each control
 * is detached from its setting after creation: onDisplay loads the stored values and onHide writes
 * them back. The same ESemaMode checks guard construction, search keys, loading and saving,
 * because the other mode's controls are never created and stay null.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

import org.slf4j.LoggerFactory;

public class StationSettingsPage extends AbstractSettingsPage {

   /**
    * Assigned in createSettingsPageNode. The mode-specific ones stay null when the current mode
    * does not match.
    */
   private TextField deviceIdTextField;
   private TextField departmentTextField;
   private TextField instituteTextField;

   private CheckBox allowMultipleInstancesBox;

   public StationSettingsPage() {
      super(I18N.translate(StationSettingsPage.class, "settings.generalsettings.station.title"), null);
   }

   @Override
   public int getPosition() {
      return 100;
   }

   @Override
   protected Node createSettingsPageNode() {
      final SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());
      deviceIdTextField = builder.createTextField(BootstrapSettingsProvider.DEVICE_ID);
      // Detached, so the ID is saved only in onHide.
      deviceIdTextField.textProperty().unbindBidirectional(BootstrapSettingsProvider.DEVICE_ID);
      // While the field is empty it shows the local host name as a hint.
      deviceIdTextField.setPromptText(getDefaultDeviceId());
      // The style is reset to null after the hint, so rows added later do not get the info-text
      // style.
      builder.addLabeledRow(BootstrapSettingsProvider.DEVICE_ID.getDisplayName(), deviceIdTextField,
            builder.createElevateNode(BootstrapSettingsProvider.DEVICE_ID)).setCssStyleClassForComponents("info-text-label")
            .addInfoTextNode(I18N.translate(StationSettingsPage.class, "StationSettingsPage.DeviceId.Info"))
            .setCssStyleClassForComponents(null);

      if (ESemaMode.getCurrent() == ESemaMode.SEMA) {
         allowMultipleInstancesBox = builder.createCheckBox(BootstrapSettingsProvider.ALLOW_MULTIPLE_INSTANCES);
         allowMultipleInstancesBox.selectedProperty().unbindBidirectional(BootstrapSettingsProvider.ALLOW_MULTIPLE_INSTANCES);

         builder.addSeparator().addLabeledRow(BootstrapSettingsProvider.ALLOW_MULTIPLE_INSTANCES.getDisplayName(),
               allowMultipleInstancesBox, builder.createElevateNode(BootstrapSettingsProvider.ALLOW_MULTIPLE_INSTANCES));
      }

      if (ESemaMode.getCurrent() == ESemaMode.SDS) {
         departmentTextField = builder.createTextField(StationSettings.DEVICE_DEPARTMENT);
         departmentTextField.textProperty().unbindBidirectional(StationSettings.DEVICE_DEPARTMENT);

         instituteTextField = builder.createTextField(StationSettings.DEVICE_INSTITUTE);
         instituteTextField.textProperty().unbindBidirectional(StationSettings.DEVICE_INSTITUTE);

         builder.addSeparator().addLabeledRow(StationSettings.DEVICE_DEPARTMENT.getDisplayName(), departmentTextField,
               builder.createElevateNode(StationSettings.DEVICE_DEPARTMENT)).addLabeledRow(
               StationSettings.DEVICE_INSTITUTE.getDisplayName(), instituteTextField,
               builder.createElevateNode(StationSettings.DEVICE_INSTITUTE));
      }

      return builder.build();
   }

   @Override
   public Collection<String> getSearchKeys() {
      // Lists the same settings the page shows in the current mode.
      final Collection<String> searchKeys = new ArrayList<>();
      searchKeys.add(BootstrapSettingsProvider.DEVICE_ID.getDisplayName());
      if (ESemaMode.getCurrent() == ESemaMode.SEMA) {
         searchKeys.add(BootstrapSettingsProvider.ALLOW_MULTIPLE_INSTANCES.getDisplayName());
      }
      if (ESemaMode.getCurrent() == ESemaMode.SDS) {
         searchKeys.add(StationSettings.DEVICE_DEPARTMENT.getDisplayName());
         searchKeys.add(StationSettings.DEVICE_INSTITUTE.getDisplayName());
      }
      return searchKeys;
   }

   /**
    * Needs createSettingsPageNode to have run and ESemaMode.getCurrent() to return the same mode
    * as it did then; otherwise a null control is dereferenced.
    */
   @Override
   public void onDisplay() {
      super.onDisplay();
      deviceIdTextField.setText(BootstrapSettingsProvider.DEVICE_ID.get());
      if (ESemaMode.getCurrent() == ESemaMode.SEMA) {
         allowMultipleInstancesBox.setSelected(BootstrapSettingsProvider.ALLOW_MULTIPLE_INSTANCES.get());
      }
      if (ESemaMode.getCurrent() == ESemaMode.SDS) {
         departmentTextField.setText(StationSettings.DEVICE_DEPARTMENT.get());
         instituteTextField.setText(StationSettings.DEVICE_INSTITUTE.get());

      }
   }

   @Override
   public void onHide() {
      // The text is stored as typed, an empty string included, before the superclass hide step.
      BootstrapSettingsProvider.DEVICE_ID.set(deviceIdTextField.getText());
      if (ESemaMode.getCurrent() == ESemaMode.SEMA) {
         BootstrapSettingsProvider.ALLOW_MULTIPLE_INSTANCES.set(allowMultipleInstancesBox.isSelected());
      }
      if (ESemaMode.getCurrent() == ESemaMode.SDS) {
         StationSettings.DEVICE_DEPARTMENT.set(departmentTextField.getText());
         StationSettings.DEVICE_INSTITUTE.set(instituteTextField.getText());
      }
      super.onHide();
   }

   /**
    * Returns the local host name. If it can't be resolved, the error is logged and the literal
    * "DeviceId" is returned.
    */
   private String getDefaultDeviceId() {
      try {
         return InetAddress.getLocalHost().getHostName();
      } catch (final UnknownHostException ex) {
         LoggerFactory.getLogger(StationSettingsPage.class).error("Couldn't read computer name", ex);
         return "DeviceId";
      }
   }
}
