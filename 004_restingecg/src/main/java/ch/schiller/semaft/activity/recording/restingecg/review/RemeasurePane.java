/*
 * Builds a remeasurement pane with two ECG wave widgets. The upper widget shows the averaged beats
 * of one selected lead at 150 mm/s and 40 mm/mV, with tools for lead selection, scaling, measuring
 * and remeasuring. The lower widget shows the filtered rhythm of that lead at 50 mm/s and 10
 * mm/mV, with a timeline, an interval tool and lead rotation. Most bindings to the model and the
 * display settings are registered with a lifecycle helper, which onResume and onPause notify.
 * Remeasure updates and heart rate changes restart one background service; its task runs the ETM
 * measuring and writes the result back to the model on success.
 */
package ch.schiller.semaft.activity.recording.restingecg.review;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.pdms.model.LeadOrderUtil;
import ch.schiller.fx.components.wavewidget.SimpleDataController;
import ch.schiller.fx.components.wavewidget.TimeLineDataController;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.OverlayLayerLayout;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.tool.HeartrateIntervalSupplier;
import ch.schiller.fx.components.wavewidget.tool.IntervalTool;
import ch.schiller.fx.components.wavewidget.tool.MeasurementTool;
import ch.schiller.fx.components.wavewidget.tool.RemeasureTool;
import ch.schiller.fx.components.wavewidget.tool.RotateLeadsTool;
import ch.schiller.fx.components.wavewidget.tool.ScaleChangeTool;
import ch.schiller.fx.components.wavewidget.tool.SelectSingleLeadTool;
import ch.schiller.recording.recg.RecgRemeasureWorker;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.semaft.settings.ecg.EcgDisplaySettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper;

import java.util.Collections;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.slf4j.LoggerFactory;

public final class RemeasurePane extends BorderPane implements ILifecycleComponent {

   /**
    * Minimum height in pixels of the lower widget, so the rhythm strip keeps its room while the
    * upper widget takes all extra height.
    */
   private static final int LOWER_MIN_HEIGHT = 150;

   /**
    * One service per pane: the remeasure tool and the interval tool's heart rate consumer both
    * restart this same instance.
    */
   private final RemeasureService remeasureService = new RemeasureService();

   /**
    * Lead configuration and order start as UNDEFINED and STANDARD. The listeners added at the end
    * of the constructor rebuild the signal lists whenever either of them is set to a different
    * value.
    */
   private final ObjectProperty<ELeadConfiguration> leadConfiguration = new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED);
   private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
   /**
    * Starts at 3 and is then bound through the helper to the small font size setting. The curve
    * layers, both curve groups and the remeasure tool all read it.
    */
   private final DoubleProperty fontSize = new SimpleDoubleProperty(3);

   private final IRestingEcgModel restingEcgModel;

   private final RemeasureLayerFactory upperCurveLayerFactory;
   private final OverlayLayerLayout upperLayout;
   private final SimpleDataController upperDataController;

   private final DefaultCurveLayerFactory<ECGCurveLayer> lowerCurveLayerFactory;
   private final TimeLineDataController lowerDataController;

   private final TimeLine timeLine = new TimeLine();

   private final SelectSingleLeadTool selectLeadTool;
   private final RemeasureTool remeasureTool;
   private final IntervalTool intervalTool;
   private final RotateLeadsTool rotateTool;
   private final ScaleChangeTool scaleChangeTool;
   private final MeasurementTool measureTool;
   private final WaveDataWidget upperWaveDataWidget;
   private final WaveDataWidget lowerWaveDataWidget;

   private final VBox toolbar;

   private final LifecycleComponentHelper lifecycleHelper = new LifecycleComponentHelper();

   public RemeasurePane(final IRestingEcgModel restingEcgModel) {

      super();
      this.restingEcgModel = restingEcgModel;

      // The upper factory is the nested subclass, so each layer it creates follows its line width.
      // The font size is bound at once, but the line width is bound through the helper.
      upperCurveLayerFactory = new RemeasureLayerFactory();
      upperCurveLayerFactory.leadFontSizeProperty().bind(fontSize);
      lifecycleHelper.bindOnResume(upperCurveLayerFactory.leadLineWidthProperty(), EcgDisplaySettings.LEAD_LINE_WIDTH);

      upperWaveDataWidget = WaveDataWidget.createWidget(EScaleUnit.Mm_Per_Millivolt);
      // The overlay layout draws its main signal in the upper curve group. Lead selection,
      // rotation and the remeasure tool all work through that main signal.
      upperLayout =  new OverlayLayerLayout(upperWaveDataWidget.getCurveGroup(), upperCurveLayerFactory);
      upperWaveDataWidget.getCurveGroup().setCurveLayerLayout(upperLayout);
      upperWaveDataWidget.getCurveGroup().setMmPerSecond(EWaveWidgetSpeed._150_mm_per_s.getSpeed());
      upperWaveDataWidget.getCurveGroup().setMmPerY(EWaveWidgetAmplitude._40_mm_per_mV.getAmplitude());
      upperWaveDataWidget.getCurveGroup().setMetaDataInfoVisible(false);
      upperWaveDataWidget.getCurveGroup().fontSizeProperty().bind(fontSize);
      lifecycleHelper.bindOnResume(upperWaveDataWidget.gridColorLightnessProperty(), EcgDisplaySettings.GRID_COLOR_LIGHTNESS);
      lifecycleHelper.bindOnResume(upperWaveDataWidget.gridColorProperty(), EcgDisplaySettings.GRID_COLOR);
      VBox.setVgrow(upperWaveDataWidget, Priority.ALWAYS);

      upperDataController = new SimpleDataController(upperWaveDataWidget.getCurveGroup());
      // Any change to the averaged sample data sets the upper widget's active tool to null.
      upperDataController.sampleDataProperty().addListener((obs, old, newValue) -> upperWaveDataWidget.activeToolProperty().set(null));
      lifecycleHelper.bindOnResume(upperDataController.sampleDataProperty(), restingEcgModel.averageSampleDataProperty());

      lowerCurveLayerFactory = DefaultCurveLayerFactory.offlineFactory();
      lowerCurveLayerFactory.leadFontSizeProperty().bind(fontSize);

      lowerWaveDataWidget = WaveDataWidget.createWidget(EScaleUnit.Mm_Per_Millivolt);
      lowerWaveDataWidget.getCurveGroup().setMmPerSecond(EWaveWidgetSpeed._50_mm_per_s.getSpeed());
      lowerWaveDataWidget.getCurveGroup().setMmPerY(EWaveWidgetAmplitude._10_mm_per_mV.getAmplitude());
      lowerWaveDataWidget.getCurveGroup().setMetaDataInfoVisible(false);
      lowerWaveDataWidget.getCurveGroup().fontSizeProperty().bind(fontSize);
      lowerWaveDataWidget.setMinHeight(LOWER_MIN_HEIGHT);

      final GridLayerLayout lowerLayout = new GridLayerLayout(lowerWaveDataWidget.getCurveGroup(), lowerCurveLayerFactory, 1, 1);
      lowerWaveDataWidget.getCurveGroup().setCurveLayerLayout(lowerLayout);
      lifecycleHelper.bindOnResume(lowerWaveDataWidget.gridColorLightnessProperty(), EcgDisplaySettings.GRID_COLOR_LIGHTNESS);
      lifecycleHelper.bindOnResume(lowerWaveDataWidget.gridColorProperty(), EcgDisplaySettings.GRID_COLOR);

      // The lower controller is tied to the timeline, which sits beneath both widgets.
      lowerDataController = new TimeLineDataController(lowerWaveDataWidget.getCurveGroup(), timeLine);
      lifecycleHelper.bindOnResume(lowerDataController.sampleDataProperty(), restingEcgModel.filteredRhythmSampleDataProperty());

      // Choosing a lead sets it as the upper main signal and as the only signal of the lower grid,
      // so both widgets show the same lead.
      selectLeadTool = new SelectSingleLeadTool() {
         @Override
         protected void updateSignalInWidget(final ISignal newSignal) {
            upperLayout.mainSignalProperty().set(newSignal);
            lowerLayout.setSignalList(Collections.singletonList(newSignal));
         }
      };
      selectLeadTool.installOn(upperWaveDataWidget, false);
      lifecycleHelper.bindOnResume(selectLeadTool.leadOrderProperty(), leadOrder);
      lifecycleHelper.bindOnResume(selectLeadTool.leadConfigurationProperty(), leadConfiguration);
      // The selection is bound both ways to the model's first rhythm lead.
      lifecycleHelper.bindBidirectionalOnResume(selectLeadTool.selectedSignalProperty(), restingEcgModel.rhythmLead1Property());

      // Works on the upper main signal and stays active. Each update restarts the service. Its
      // measurements are bound both ways to the model's, and it is editable only while the model's
      // editable binding holds.
      remeasureTool = new RemeasureTool(upperLayout.mainSignalProperty());
      remeasureTool.installOn(upperWaveDataWidget, true);
      remeasureTool.setActive(true);
      remeasureTool.setOnUpdate(updateEvent -> remeasureService.restart());
      lifecycleHelper.bindBidirectionalOnResume(remeasureTool.measurementsProperty(), restingEcgModel.measurementsProperty());
      lifecycleHelper.bindOnResume(remeasureTool.averageSampleListProperty(), restingEcgModel.averageSampleDataProperty());
      lifecycleHelper.bindOnResume(remeasureTool.editableProperty(), restingEcgModel.editableBinding());
      lifecycleHelper.bindOnResume(remeasureTool.fontSizeProperty(), fontSize);

      // The supplier reads the model's measurements. A new heart rate goes to HrChangeConsumer,
      // which stores HR and RR in the same property and restarts the same service.
      intervalTool = new IntervalTool(new HeartrateIntervalSupplier(restingEcgModel.measurementsProperty()));
      intervalTool.installOn(lowerWaveDataWidget, false);
      intervalTool.setActive(true);
      lifecycleHelper.bindOnResume(intervalTool.editableProperty(), restingEcgModel.editableBinding());
      intervalTool.setOnHrChange(new HrChangeConsumer(remeasureService, restingEcgModel.measurementsProperty()));
      lifecycleHelper.bindBidirectionalOnResume(intervalTool.measurementsProperty(), restingEcgModel.measurementsProperty());

      scaleChangeTool = new ScaleChangeTool();
      // The preselected 150 mm/s and 40 mm/mV match the speed and amplitude set on the upper curve
      // group above.
      scaleChangeTool.getSpeeds().setAll(EWaveWidgetSpeed._150_mm_per_s, EWaveWidgetSpeed._200_mm_per_s);
      scaleChangeTool.selectedSpeedProperty().set(EWaveWidgetSpeed._150_mm_per_s);
      scaleChangeTool.getAmplitudes().setAll(EWaveWidgetAmplitude._20_mm_per_mV,
                                             EWaveWidgetAmplitude._40_mm_per_mV,
                                             EWaveWidgetAmplitude._60_mm_per_mV,
                                             EWaveWidgetAmplitude._80_mm_per_mV,
                                             EWaveWidgetAmplitude._100_mm_per_mV);
      scaleChangeTool.selectedAmplitudeProperty().set(EWaveWidgetAmplitude._40_mm_per_mV);
      scaleChangeTool.installOn(upperWaveDataWidget, false);

      measureTool = new MeasurementTool(3);
      measureTool.installOn(upperWaveDataWidget, false);

      rotateTool = new RotateLeadsTool();
      // Both handlers copy the first signal of the lower layout to the upper main signal and to
      // the lead selection, so the widgets and the selection agree after a rotation. The up and
      // down handlers are identical. An empty lower signal list would throw
      // IndexOutOfBoundsException at get(0).
      rotateTool.setOnRotateUp(event -> {
         final ISignal signal = lowerWaveDataWidget.getCurveGroup().getCurveLayerLayout().getSignalList().get(0);
         upperLayout.mainSignalProperty().set(signal);
         selectLeadTool.selectedSignalProperty().set(signal);
      });
      rotateTool.setOnRotateDown(event -> {
         final ISignal signal = lowerWaveDataWidget.getCurveGroup().getCurveLayerLayout().getSignalList().get(0);
         upperLayout.mainSignalProperty().set(signal);
         selectLeadTool.selectedSignalProperty().set(signal);
      });
      rotateTool.installOn(lowerWaveDataWidget, false);
      rotateTool.setRowCount(1);

      toolbar = new VBox();
      toolbar.getStyleClass().add("wavetoolbar");
      // Toolbar order from top to bottom; the interval tool is not in the toolbar.
      toolbar.getChildren().addAll(scaleChangeTool, selectLeadTool, rotateTool, measureTool, remeasureTool);

      // The upper widget grows with the pane (Vgrow ALWAYS), the lower widget keeps at least
      // LOWER_MIN_HEIGHT, and the timeline sits at the bottom.
      setCenter(new VBox(upperWaveDataWidget, lowerWaveDataWidget, timeLine));
      setLeft(toolbar);
      this.getStyleClass().add("wavewidget");

      // Either change rebuilds the signal lists of the upper layout and of the rotation tool.
      leadConfiguration.addListener((InvalidationListener) e -> updateSignalsOnLayout());
      leadOrder.addListener((InvalidationListener) e -> updateSignalsOnLayout());
      lifecycleHelper.bindOnResume(fontSize, FontSettings.SMALL_SIZE_MM);

   }

   @Override
   public void onResume() {
      // Notifies the helper that holds every binding registered through it in the constructor.
      lifecycleHelper.notifyResume();
   }

   @Override
   public void onPause() {
      lifecycleHelper.notifyPause();
   }

   /**
    * Set from outside; a changed value triggers updateSignalsOnLayout through the constructor's
    * listener.
    */
   public ObjectProperty<ELeadConfiguration> leadConfigurationProperty() {
      return leadConfiguration;
   }

   public ObjectProperty<ELeadOrder> leadOrderProperty() {
      return leadOrder;
   }

   /**
    * Asks LeadOrderUtil for the leads of the current configuration in the current order, passing
    * the lead count of the configuration's lead group. The lower grid is not changed here, only by
    * lead selection or rotation.
    */
   private void updateSignalsOnLayout() {
      final List<ISignal> signals = LeadOrderUtil.getSignalsForLeadConfiguration(leadConfiguration.get(),
                                                                                 leadOrder.get(),
                                                                                 leadConfiguration.get().getLeadGroup().getNumberOfLeads());
      upperLayout.setSignalList(signals);
      rotateTool.setAvailableSignals(signals);
   }

   /**
    * Lets outside code rotate the lead without using the toolbar.
    */
   public void rotateLeadsUp() {
      rotateTool.rotateUp();
   }

   public void rotateLeadsDown() {
      rotateTool.rotateDown();
   }

   /**
    * Creates plain ECG layers whose line width follows the factory's lead line width property,
    * which the constructor binds to the display setting.
    */
   private static class RemeasureLayerFactory extends DefaultCurveLayerFactory<ECGCurveLayer> {

      @Override
      public ECGCurveLayer createCurveLayer(final ISignal lead) {
         final ECGCurveLayer layer = new ECGCurveLayer(lead);
         layer.lineWidthProperty().bind(leadLineWidthProperty());
         return layer;
      }

   }

   /**
    * An inner class, so it can use the pane's model. A new task, and with it a new worker, is made
    * for each service run, and the automatic interpretation setting is read when the task is
    * created.
    */
   private class RemeasureTask extends Task<Void> {

      private final RecgRemeasureWorker worker;

      public RemeasureTask() {
         super();
         worker = new RecgRemeasureWorker(restingEcgModel, InterpretationSettings.USE_AUTOMATIC_INTERPRETATION.get());
      }

      @Override
      protected Void call() throws Exception {
         // Runs on a background thread and only measures; the model is changed later in succeeded.
         worker.doETMMeasuring();
         return null;
      }

      @Override
      protected void failed() {
         // failed and succeeded run on the JavaFX application thread, so the dialog and the model
         // update happen there. A task cancelled by a restart calls neither of them.
         LoggerFactory.getLogger(RemeasureTask.class).error("Remeasure failed", getException());
         Dialogs.showError(I18N.translate(RemeasureTask.class, "RemeasureTask.Error.Title"),
                           I18N.translate(RemeasureTask.class, "RemeasureTask.Error.Text"),
                           "RemeasureFailedDialog");
      }

      @Override
      protected void succeeded() {
         worker.applyResultToModel(restingEcgModel);
      }

   }

   /**
    * A Task can run only once, so each restart gets a fresh RemeasureTask from createTask.
    */
   private class RemeasureService extends Service<Void> {

      @Override
      protected Task<Void> createTask() {
         return new RemeasureTask();
      }

   }

}
