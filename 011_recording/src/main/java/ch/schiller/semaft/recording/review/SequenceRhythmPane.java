/*
 * Shows ECG leads in a sequence grid driven by a TimeLine owned by the caller, with a magnifier, a
 * measurement tool and a "filtering" label over the curves. A change of lead configuration resizes
 * the grid and then reassigns the signals, and a change of lead order only reassigns them.
 * onResume binds display settings and turns the amplitude and speed selections into the curve
 * group's mm-per-second and mm-per-Y scales; onPause releases these bindings, so the two are
 * called in pairs.
 */
package ch.schiller.semaft.recording.review;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.LeadOrderUtil;
import ch.schiller.fx.components.wavewidget.ICurveGroupController;
import ch.schiller.fx.components.wavewidget.SequenceLayoutDataController;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.EVerticalAlign;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractColumnRowLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.SequenceGridLayerLayout;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.tool.MagnifierTool;
import ch.schiller.fx.components.wavewidget.tool.MeasurementTool;
import ch.schiller.semaft.settings.ecg.EcgDisplaySettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

public class SequenceRhythmPane extends BorderPane implements ILifecycleComponent {

    /**
     * Installed in the constructor and exposed through getters, so callers can reach the tools
     * without a toolbar in this pane.
     */
    private final MagnifierTool magnifierTool = new MagnifierTool();
    private final MeasurementTool measureTool = new MeasurementTool(3.0);
    private final ObjectProperty<ELeadConfiguration> leadConfig = new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED);
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    private final BooleanProperty filtering = new SimpleBooleanProperty(false);

    private final ObjectProperty<EWaveWidgetAmplitude> amplitude;
    private final ObjectProperty<EWaveWidgetSpeed> speed;

    /**
     * Created at field initialisation so that the constructor can install the tools and build the
     * controller on it straight away.
     */
    private final WaveDataWidget waveDataWidget = WaveDataWidget.createWidget(EScaleUnit.Mm_Per_Millivolt);

    private final ICurveGroupController waveController;
    private final AbstractColumnRowLayout curveLayout;
    private final DefaultCurveLayerFactory<ECGCurveLayer> curveLayerFactory;


    public SequenceRhythmPane(
            final TimeLine timeLine,
            final ObjectProperty<EWaveWidgetAmplitude> amplitude,
            final ObjectProperty<EWaveWidgetSpeed> speed) {

        waveDataWidget.setId("UpperWaveDataWidget");
        // Meta data info is hidden for this pane from the start; no other code in this class shows
        // it again.
        waveDataWidget.getCurveGroup().setMetaDataInfoVisible(false);
        magnifierTool.installOn(waveDataWidget, false);
        measureTool.installOn(waveDataWidget, true);

        // The controller shares the caller's time line, so scrolling or moving that time line
        // moves these curves too.
        waveController = new SequenceLayoutDataController(waveDataWidget.getCurveGroup(), timeLine);

        this.amplitude = amplitude;
        this.speed = speed;

        Label filteringLabel = new Label(I18N.translate(SequenceRhythmPane.class, "RhythmPane.Filtering.Text"));
        filteringLabel.getStyleClass().add("filtering-label");
        filteringLabel.visibleProperty().bind(filtering);
        filteringLabel.setMouseTransparent(true);

        setCenter(new StackPane(waveDataWidget, filteringLabel));

        curveLayerFactory = DefaultCurveLayerFactory.offlineFactory();
        curveLayerFactory.setTitleVAlign(EVerticalAlign.CENTER); // all labels in center
        curveLayerFactory.addMarkersToDisplay(new EMarker[]{EMarker.PM_TRIGGER}); // display this marker on each layer
        // The sequence layout takes the time line's start time property directly, so it follows
        // the same start as the controller.
        curveLayout = new SequenceGridLayerLayout(waveDataWidget.getCurveGroup(), curveLayerFactory, timeLine.startTimeProperty());
        waveDataWidget.getCurveGroup().setCurveLayerLayout(curveLayout);
        waveDataWidget.getCurveGroup().setScaleTextVisible(false);

        // The grid is resized first because updateSignalsOnLayout reads the row count that
        // updateCurveLayout has just set.
        leadConfig.addListener(e -> {
            updateCurveLayout();
            updateSignalsOnLayout();
        });
        leadOrder.addListener(e -> updateSignalsOnLayout());
    }


    /**
     * Recreates the list of signals for the current lead configuration, lead order
     * and row count of the curve layout.
     */
    private void updateSignalsOnLayout() {
        // The row count decides how LeadOrderUtil arranges the signals. With a 0 x 0 grid it is
        // asked for zero rows.
        final List<ISignal> ecgSignals = LeadOrderUtil.getSignalsForLeadConfiguration(leadConfig.get(), leadOrder.get(), curveLayout.getRowCount());
        waveDataWidget.getCurveGroup().getCurveLayerLayout().setSignalList(ecgSignals);
    }


    /**
     * Recreates the columns and rows of the curve layout for the current lead configuration.
     */
    private void updateCurveLayout() {
        // Only four lead counts have a grid: 9 gives 3 x 3, 12 gives 4 x 3, 15 gives 5 x 3 and 16
        // gives 4 x 4. Any other count, for example 8, falls through to a 0 x 0 grid, so no curves
        // are laid out.
        final int signalCount = leadConfig.get().getLeadGroup().getNumberOfLeads();
        switch (signalCount) {
            case 9:
                curveLayout.setColumnCount(3);
                curveLayout.setRowCount(3);
                break;
            case 12:
                curveLayout.setColumnCount(4);
                curveLayout.setRowCount(3);
                break;
            case 15:
                curveLayout.setColumnCount(5);
                curveLayout.setRowCount(3);
                break;
            case 16:
                curveLayout.setColumnCount(4);
                curveLayout.setRowCount(4);
                break;
            default:
                curveLayout.setColumnCount(0);
                curveLayout.setRowCount(0);
        }
    }


    /********************************************************************************************************************************
     *
     * Data and Properties
     *
     ********************************************************************************************************************************/

    public ObjectProperty<IImmutableSampleList2D> sampleDataProperty() {
        // The sample data lives in the controller, so setting it here feeds the shared sequence
        // layout directly.
        return waveController.sampleDataProperty();
    }


    public ObjectProperty<ELeadConfiguration> leadConfigProperty() {
        return leadConfig;
    }


    public ObjectProperty<ELeadOrder> leadOrderProperty() {
        return leadOrder;
    }


    public BooleanProperty filteringProperty() {
        return filtering;
    }


    public MagnifierTool getMagnifierTool() {
        return magnifierTool;
    }


    public MeasurementTool getMeasureTool() {
        return measureTool;
    }

    /********************************************************************************************************************************
     *
     * ILifecycleComponent
     *
     ********************************************************************************************************************************/

    @Override
    public void onResume() {
        curveLayerFactory.leadLineWidthProperty().bind(EcgDisplaySettings.LEAD_LINE_WIDTH);

        // Font sizes are read once per resume and not bound, so onPause leaves them as they are.
        curveLayerFactory.setLeadFontSize(FontSettings.getSmallFontSizeInMM());
        waveDataWidget.gridColorLightnessProperty().bind(EcgDisplaySettings.GRID_COLOR_LIGHTNESS);
        waveDataWidget.gridColorProperty().bind(EcgDisplaySettings.GRID_COLOR);
        waveDataWidget.getCurveGroup().setFontSize(FontSettings.getSmallFontSizeInMM());

        // Each binding recomputes when its property changes and calls get() on it, so amplitude
        // and speed must hold non-null values while the pane is resumed.
        waveDataWidget.getCurveGroup().mmPerSecondProperty().bind(Bindings.createDoubleBinding(() -> speed.get().getSpeed(), speed));
        waveDataWidget.getCurveGroup().mmPerYProperty().bind(Bindings.createDoubleBinding(() -> amplitude.get().getAmplitude(), amplitude));
    }


    @Override
    public void onPause() {
        curveLayerFactory.leadLineWidthProperty().unbind();
        waveDataWidget.gridColorLightnessProperty().unbind();
        waveDataWidget.gridColorProperty().unbind();

        // After unbinding, the curve group keeps the last scale values until the next onResume
        // binds them again.
        waveDataWidget.getCurveGroup().mmPerSecondProperty().unbind();
        waveDataWidget.getCurveGroup().mmPerYProperty().unbind();
    }
}
