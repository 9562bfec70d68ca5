/*
 * Draws one ECG sample set as a grid of curves in a wave widget that carries a magnifier and a
 * measurement tool. A lead-configuration change first recomputes the grid's columns and rows from
 * the lead count and then maps signals onto it. A lead-order change only remaps the signals. The
 * remap reads the layout's row count, so the grid must be sized first. Amplitude and speed come
 * from properties handed in and are read on resume, and display settings stay bound between
 * onResume and onPause.
 */
package ch.schiller.semaft.activity.recording.restingecg.review;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.LeadOrderUtil;
import ch.schiller.fx.components.wavewidget.CenteredDataController;
import ch.schiller.fx.components.wavewidget.ICurveGroupController;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.EVerticalAlign;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractColumnRowLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout;
import ch.schiller.fx.components.wavewidget.tool.MagnifierTool;
import ch.schiller.fx.components.wavewidget.tool.MeasurementTool;
import ch.schiller.semaft.settings.ecg.EcgDisplaySettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.BorderPane;

public class AveragesPane extends BorderPane implements ILifecycleComponent {

    private final MagnifierTool magnifierTool = new MagnifierTool();
    private final MeasurementTool measureTool = new MeasurementTool(3);

    private final ObjectProperty<ELeadConfiguration> leadConfig = new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED);
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    private final ObjectProperty<EWaveWidgetAmplitude> amplitude;
    private final ObjectProperty<EWaveWidgetSpeed> speed;

    /**
     * The widget's vertical scale unit is millimetres per millivolt.
     */
    private final WaveDataWidget waveDataWidget = WaveDataWidget.createWidget(EScaleUnit.Mm_Per_Millivolt);

    private final ICurveGroupController waveController;
    private final AbstractColumnRowLayout curveLayout;
    private final DefaultCurveLayerFactory<ECGCurveLayer> curveLayerFactory;


    /**
     * amplitude and speed are kept as given, so the caller's properties are the ones read on
     * resume.
     */
    public AveragesPane(ObjectProperty<EWaveWidgetAmplitude> amplitude, ObjectProperty<EWaveWidgetSpeed> speed,
                        List<EWaveWidgetAmplitude> amplitudes, List<EWaveWidgetSpeed> speeds) {

        // Wave Widget
        waveDataWidget.setId("UpperWaveDataWidget");
        waveDataWidget.getCurveGroup().setMetaDataInfoVisible(false);
        magnifierTool.installOn(waveDataWidget, false);
        measureTool.installOn(waveDataWidget, true);

        // Sample data goes through a centring controller on the curve group, and
        // sampleDataProperty hands out that controller's property.
        waveController = new CenteredDataController(waveDataWidget.getCurveGroup());

        this.amplitude = amplitude;
        this.speed = speed;

        setCenter(waveDataWidget);

        // factory
        curveLayerFactory = DefaultCurveLayerFactory.offlineFactory();
        curveLayerFactory.setTitleVAlign(EVerticalAlign.CENTER);
        // Only these markers are shown on the curves.
        curveLayerFactory.addMarkersToDisplay(
                EMarker.PM_TRIGGER, EMarker.P_ONSET, EMarker.P_OFFSET, EMarker.QRS_ONSET, EMarker.QRS_OFFSET, EMarker.T_OFFSET);

        // layout
        curveLayout = new GridLayerLayout(waveDataWidget.getCurveGroup(), curveLayerFactory,1, 1);
        // The grid starts at one column by one row and keeps that size until the first
        // lead-configuration change.
        waveDataWidget.getCurveGroup().setCurveLayerLayout(curveLayout);

        // Order matters here: the grid is resized before the signals are mapped, because the
        // mapping asks the layout for its row count.
        leadConfig.addListener(e -> {
            updateCurveLayout();
            updateSignalsOnLayout();
        });
        leadOrder.addListener(e -> updateSignalsOnLayout());
    }

    private void updateSignalsOnLayout() {
        List<ISignal> ecgSignals = LeadOrderUtil.getSignalsForLeadConfiguration(
                leadConfig.get(), leadOrder.get(), curveLayout.getRowCount());
        waveDataWidget.getCurveGroup().getCurveLayerLayout().setSignalList(ecgSignals);
    }

    private void updateCurveLayout() {
        // Columns and rows come from the lead count of the configuration's lead group. For
        // example, 12 leads give 4 columns by 3 rows, and 16 leads give 4 by 4.
        int signalCount = leadConfig.get().getLeadGroup().getNumberOfLeads();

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
            // Any other lead count sets the grid to zero columns and zero rows, so the row count
            // handed to the signal mapping is zero.
            default:
                curveLayout.setColumnCount(0);
                curveLayout.setRowCount(0);
        }
    }

    public final ObjectProperty<IImmutableSampleList2D> sampleDataProperty() {
        return waveController.sampleDataProperty();
    }

    public final ObjectProperty<ELeadConfiguration> leadConfigProperty() {
        return leadConfig;
    }

    public final ObjectProperty<ELeadOrder> leadOrderProperty() {
        return leadOrder;
    }

    public final MagnifierTool getMagnifierTool() {
        return magnifierTool;
    }

    public final MeasurementTool getMeasureTool() {
        return measureTool;
    }


    @Override
    public void onResume() {
        curveLayerFactory.leadLineWidthProperty().bind(EcgDisplaySettings.LEAD_LINE_WIDTH);
        curveLayerFactory.setLeadFontSize(FontSettings.getSmallFontSizeInMM());
        // Speed and amplitude are read once here, so a change to those properties while the pane
        // is shown is not picked up by this class.
        waveDataWidget.getCurveGroup().setMmPerSecond(speed.get().getSpeed());
        waveDataWidget.getCurveGroup().setMmPerY(amplitude.get().getAmplitude());
        waveDataWidget.gridColorLightnessProperty().bind(EcgDisplaySettings.GRID_COLOR_LIGHTNESS);
        waveDataWidget.gridColorProperty().bind(EcgDisplaySettings.GRID_COLOR);
        waveDataWidget.getCurveGroup().setFontSize(FontSettings.getSmallFontSizeInMM());
    }

    @Override
    public void onPause() {
        // Only the bound settings are released; the font sizes and scale applied in onResume stay
        // as they were set.
        curveLayerFactory.leadLineWidthProperty().unbind();
        waveDataWidget.gridColorLightnessProperty().unbind();
        waveDataWidget.gridColorProperty().unbind();
    }
}
