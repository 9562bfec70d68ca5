/*
 * Builds the measurements review screen of a resting ECG: a header with a measurement node and an
 * interpretation editor, split against a measurement table. The text blocks, templates,
 * reinterpretation-disabled flag and reinterpretation handler are held here, so outside code can
 * reach them through the interface getters and setter. onCreate passes them to the editor. The
 * node and the table are bound to the model's measurements and lead data only while the view is
 * displayed.
 */
package ch.schiller.semaft.activity.recording.restingecg.review;

import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.recording.recg.ui.MeasurementTable;
import ch.schiller.semaft.activity.recording.restingecg.analyze.RestingEcgMeasurementNode;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.interpretationeditor.InterpretationEditor;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.layout.Region;

import javax.annotation.Nullable;

public class MeasurementsView extends ActivityView implements IInterpretationEditorView {

   private final IRestingEcgModel restingEcgModel;
   private final ViewType remeasureViewType;

   /**
    * The getters return these same list instances, and onCreate passes them to the editor.
    */
   private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
   private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
   /**
    * Outside code can change this flag at any time. The editor receives the property itself, not
    * its value.
    */
   private final BooleanProperty reinterpretationDisabled = new SimpleBooleanProperty();

   /**
    * Stays null until setReinterpretationHandler is called. onCreate reads it only once, so a
    * handler set after the content is built never reaches the editor.
    */
   @Nullable
   private EventHandler<ActionEvent> reinterpretationHandler;

   /**
    * remeasureViewType is only handed on to the measurement node built in onCreate.
    */
   public MeasurementsView(final Navigator navigator,
         final ViewType viewType,
         final ViewType remeasureViewType,
         final IRestingEcgModel restingEcgModel) {

      super(navigator, viewType, ESchillerIcon.TABLE.createIconLabel());
      this.restingEcgModel = restingEcgModel;
      this.remeasureViewType = remeasureViewType;
   }

   @Override
   public ObservableList<ITextBlock> getTextBlocks() {
      return textBlocks;
   }

   @Override
   public ObservableList<InterpretationTemplate> getTemplates() {
      return templates;
   }

   @Override
   public void setReinterpretationHandler(final EventHandler<ActionEvent> handler) {
      reinterpretationHandler = handler;
   }

   @Override
   public BooleanProperty reinterpretationDisabledProperty() {
      return reinterpretationDisabled;
   }

   @Override
   protected Region onCreate() {

      final RestingEcgMeasurementNode measurementNode = new RestingEcgMeasurementNode(this.getNavigator(), remeasureViewType, false);
      // remember the original measurements for revoking changes
      bindWhenDisplayed(measurementNode.originalMeasurementsProperty(), restingEcgModel.originalMeasurementsProperty());
      // bind so that the measurements shared by the model get updated directly
      bindWhenDisplayed(measurementNode.measurementsProperty(), restingEcgModel.measurementsProperty());
      register(measurementNode);

      final InterpretationEditor interpretationEditor = new InterpretationEditor(textBlocks, templates, restingEcgModel,
            SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
      // Passes the handler as it is at this moment, which may be null.
      interpretationEditor.setReinterpretationAction(reinterpretationHandler, reinterpretationDisabled);
      register(interpretationEditor);

      final ContentHeader contentHeader = new ContentHeader();
      // The header holds the node and the editor and becomes the first part of the split pane,
      // with the table as the second.
      contentHeader.getNodes().addAll(measurementNode, interpretationEditor);

      final MeasurementTable measurementTable = new MeasurementTable();
      // Like the node, the table follows the global lead order setting and the model's lead
      // configuration only while displayed. It reads the same measurements property as the node,
      // so both show one set.
      bindWhenDisplayed(measurementTable.leadOrderProperty(), EcgGeneralSettings.LEAD_ORDER);
      bindWhenDisplayed(measurementTable.leadConfigProperty(), restingEcgModel.leadconfigProperty());
      bindWhenDisplayed(measurementTable.measurementsProperty(), restingEcgModel.measurementsProperty());

      final ContentSplitPane contentPane = new ContentSplitPane(contentHeader, measurementTable);

      return contentPane;

   }
}
