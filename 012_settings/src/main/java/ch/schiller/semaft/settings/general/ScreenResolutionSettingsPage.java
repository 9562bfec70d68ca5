/*
 * Builds the page where the user picks how the screen DPI is found and can type a manual DPI.
 * Below these it shows two squares whose sides are lengths in millimetres, converted to pixels at
 * the DPI the current choice gives. createSettingsPageNode detaches both controls from their
 * settings, so edits stay on the page: onDisplay loads the stored values and onHide writes them
 * back. The square sizes are bindings on the choice and on the field text, so they follow every
 * edit before anything is saved.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.converter.IntegerConverter;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;

import java.util.Collection;
import java.util.Collections;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.value.ObservableValue;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class ScreenResolutionSettingsPage extends AbstractSettingsPage {

   /**
    * Both are assigned in createSettingsPageNode, and onDisplay, onHide and the size bindings use
    * them, so that method has to run first.
    */
   private ChoiceBox<EDpiType> dpiTypeBox;
   private NumberTextField manualDpiField;

   public ScreenResolutionSettingsPage() {
      super(I18N.translate(ScreenResolutionSettingsPage.class,
            "settings.generalsettings.screenresolution.title"), null);
   }

   @Override
   public int getPosition() {
      return 300;
   }

   @Override
   public Collection<String> getSearchKeys() {
      return Collections.singleton(ScreenResolutionSettings.DPI_TYPE.getDisplayName());
   }

   /**
    * The superclass step runs first, then the stored type and manual DPI replace whatever the
    * controls hold.
    */
   @Override
   public void onDisplay() {
      super.onDisplay();
      dpiTypeBox.setValue(ScreenResolutionSettings.DPI_TYPE.get());
      manualDpiField.setText(String.valueOf(ScreenResolutionSettings.MANUAL_DPI.get()));
   }

   @Override
   public void onHide() {
      // The values are written before the superclass hide step, and the manual DPI text is parsed
      // with IntegerConverter before it is stored.
      ScreenResolutionSettings.DPI_TYPE.set(dpiTypeBox.getValue());
      ScreenResolutionSettings.MANUAL_DPI
            .set(new IntegerConverter(false).fromString(manualDpiField.validatedTextProperty().get()));
      super.onHide();
   }

   @Override
   protected Node createSettingsPageNode() {
      final SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());
      dpiTypeBox = builder.createChoice(ScreenResolutionSettings.DPI_TYPE);
      // The builder binds the choice to the setting, and dropping that binding keeps a selection
      // local until onHide stores it.
      dpiTypeBox.valueProperty().unbindBidirectional(ScreenResolutionSettings.DPI_TYPE);
      // True for every choice except OverwriteSystemDefaults, and handed to the builder along with
      // the manual DPI field.
      final BooleanBinding disableOverwriteBinding = Bindings.createBooleanBinding(
            () -> dpiTypeBox.getValue() != EDpiType.OverwriteSystemDefaults, dpiTypeBox.valueProperty());
      manualDpiField = builder.createNumericTextField(ScreenResolutionSettings.MANUAL_DPI, disableOverwriteBinding);
      // Detached like the choice box, so a typed DPI is saved only in onHide.
      manualDpiField.validatedTextProperty().unbindBidirectional(ScreenResolutionSettings.MANUAL_DPI);

      final Rectangle mmRect = new Rectangle();
      mmRect.setFill(Color.web("rgb(0, 112,192)"));

      mmRect.widthProperty().bind(createDpiBinding(50));
      mmRect.heightProperty().bind(createDpiBinding(50));

      final Rectangle inchRect = new Rectangle();
      inchRect.setFill(Color.web("rgb(192,0,0)"));
      // 50.8 mm is two inches (2 × 25.4 mm), so this square is two inches wide at the selected
      // DPI, next to the 50 mm one.
      inchRect.widthProperty().bind(createDpiBinding(50.8));
      inchRect.heightProperty().bind(createDpiBinding(50.8));

      // Two 50 % columns center one square each, and top alignment lines up their top edges even
      // though their heights differ.
      final GridPane rectGrid = new GridPane();
      rectGrid.addRow(0, mmRect, inchRect);
      final ColumnConstraints col1 = new ColumnConstraints();
      col1.setHgrow(Priority.ALWAYS);
      col1.setPercentWidth(50);
      col1.setHalignment(HPos.CENTER);
      final ColumnConstraints col2 = new ColumnConstraints();
      col2.setHgrow(Priority.ALWAYS);
      col2.setPercentWidth(50);
      col2.setHalignment(HPos.CENTER);
      final RowConstraints row = new RowConstraints();
      row.setValignment(VPos.TOP);
      rectGrid.getColumnConstraints().addAll(col1, col2);
      rectGrid.getRowConstraints().add(row);

      GridPane.setHgrow(rectGrid, Priority.ALWAYS);

      // The visibility condition is set after the type row and cleared with null after the manual
      // DPI row, so only the manual DPI row depends on OverwriteSystemDefaults. The info-text
      // style then covers the hint, which is followed by the squares.
      return builder.addLabeledRow(ScreenResolutionSettings.DPI_TYPE.getDisplayName(),
            dpiTypeBox, builder.createElevateNode(ScreenResolutionSettings.DPI_TYPE))
            .rowsVisibleIf(dpiTypeBox.valueProperty().isEqualTo(EDpiType.OverwriteSystemDefaults))
            .addLabeledRow(ScreenResolutionSettings.MANUAL_DPI.getDisplayName(),
                  manualDpiField, builder.createElevateNode(ScreenResolutionSettings.MANUAL_DPI))
            .rowsVisibleIf(null)
            .setCssStyleClassForComponents("info-text-label")
            .addInfoTextNode(I18N.translate(ScreenResolutionSettingsPage.class,
                  "generalsettings.screenresolution.dpi.hint"))
            .addNodes(rectGrid)
            .build();
   }

   /**
    * Converts mm millimetres to pixels at the DPI the current choice implies: the optimized screen
    * DPI or the system DPI from the ScreenResolutionSettings service, or the manual field value.
    * The binding recomputes when the choice or the field's validated text changes. The field is
    * parsed even when its value goes unused.
    */
   private DoubleBinding createDpiBinding(double mm) {
      return Bindings.createDoubleBinding(() -> {
         final int manualDPI = new IntegerConverter(false).fromString(manualDpiField.validatedTextProperty().get());
         switch (dpiTypeBox.getValue()) {
         case OptimizeForScreen:
            return CanvasUtils
                  .millimeterInPixel(mm, ServiceLookup.lookup(ScreenResolutionSettings.class).calcOptimizedScreenDpi());
         case UseSystemDefaults:
            return CanvasUtils
                  .millimeterInPixel(mm, ServiceLookup.lookup(ScreenResolutionSettings.class).getSystemDpi());
         case OverwriteSystemDefaults:
            return CanvasUtils.millimeterInPixel(mm, manualDPI);
         // Any enum value not listed above ends the evaluation with an IllegalStateException.
         default:
            throw new IllegalStateException(
                  "Unknown DPI_TYPE setting value: " + ScreenResolutionSettings.DPI_TYPE.get());
         }
      }, dpiTypeBox.valueProperty(), manualDpiField.validatedTextProperty());
   }
}
