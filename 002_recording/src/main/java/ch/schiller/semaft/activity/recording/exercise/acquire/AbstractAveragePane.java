/*
 * Shows live ECG averages in a wave widget, with reference averages drawn behind them in a
 * separate curve group that shares the widget's time and amplitude scale. The constructor builds
 * the layers in a fixed order, because later steps use the millimeter layer, the curve layer
 * factory and the main layout created by earlier steps. onResume binds the curves, the J point,
 * the measurements and the display settings to the acquire model. onPause undoes each of those
 * bindings, so the two calls are meant to alternate. updateLeads gives both layouts the same leads
 * and then pushes the current J point to the marker layers. Subclasses supply the curve layer
 * factory.
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.canvas.ILayeredCanvas;
import ch.schiller.fx.components.wavewidget.CenteredDataController;
import ch.schiller.fx.components.wavewidget.ICurveGroupController;
import ch.schiller.fx.components.wavewidget.layer.AmplitudeSlopeLayer;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.MarkerLayer;
import ch.schiller.fx.components.wavewidget.layer.MillimeterPaperLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractCurveLayerLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.SingleAverageLayerLayout;
import ch.schiller.fx.components.wavewidget.tool.ScaleChangeTool;
import ch.schiller.recording.exercise.acquire.ExerciseEcgAcquireModel;
import ch.schiller.recording.ui.EViewLayout;
import ch.schiller.semaft.settings.ecg.EcgOnlineDisplaySettings;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;

public abstract class AbstractAveragePane extends BorderPane implements ILifecycleComponent {

    /**
     * Held in a field so that onPause removes the exact listener instance that onResume added.
     */
    private final ChangeListener<EJPoint> jPointListener = (obs, oldValue, newValue) -> onJPointChanged(obs, oldValue, newValue);

    private final ObjectProperty<Color> leadColor = new SimpleObjectProperty<>(Color.WHITE);

    private final ObjectProperty<Color> textColor = new SimpleObjectProperty<>(Color.WHITE);

    private final ObjectProperty<ELineWidth> leadLineWidth = new SimpleObjectProperty<>(ELineWidth.Normal);

    /**
     * Default font size 3. createWaveWidget binds the curve group's font size to this value.
     */
    private final DoubleProperty fontSize = new SimpleDoubleProperty(3);

    /**
     * Wave zoom tool allowing for increasing and decreasing of the zoom level.
     */
    private final ScaleChangeTool scaleChangeTool = new ScaleChangeTool();

    private final ExerciseEcgAcquireModel dataModel;

    private final DefaultCurveLayerFactory<ECGCurveLayer> curveLayerFactory;

    /**
     * Main widget for viewing the average wave data and reference wave data
     */
    private final WaveDataWidget waveDataWidget;

    /**
     * For a 1x1 layout this is a SingleAverageLayerLayout; for any other layout it is a
     * GridLayerLayout. installReferenceCurveGroup relies on this choice when it casts the field.
     */
    private final AbstractCurveLayerLayout curveGridLayout;

    private final AmplitudeSlopeLayer amplitudeSlopeLayer;

    private final ICurveGroupController waveDataWidgetController;

    /**
     * Controller for displaying the reference wave data
     */
    private final ICurveGroupController referenceController;

    /**
     * layout used for referenced wave data
     */
    private AbstractCurveLayerLayout referenceLayout;

    private final MillimeterPaperLayer millimeterLayer;

    public AbstractAveragePane(EViewLayout layout, ExerciseEcgAcquireModel dataModel, boolean showUnits) {
        this.dataModel = dataModel;

        addEventHandler(ScrollEvent.SCROLL, event -> updateScale(event));

        // Must be created before createWaveWidget runs, because that method adds this layer to the
        // canvas. Built with the screen DPI.
        millimeterLayer = new MillimeterPaperLayer(CanvasUtils.getDpiX(), CanvasUtils.getDpiY());

        waveDataWidget = createWaveWidget();
        // Needed before installReferenceCurveGroup, which binds the reference line width and font
        // size to this factory.
        curveLayerFactory = createCurveLayerFactory();
        if (layout == EViewLayout._1x1) {
            curveGridLayout = new SingleAverageLayerLayout(waveDataWidget.getCurveGroup(), curveLayerFactory, null);
        } else {
            curveGridLayout = new GridLayerLayout(waveDataWidget.getCurveGroup(), curveLayerFactory, layout.getColumnCount(), layout.getRowCount());
        }
        waveDataWidget.getCurveGroup().setCurveLayerLayout(curveGridLayout);
        amplitudeSlopeLayer = new AmplitudeSlopeLayer(waveDataWidget.getCurveGroup(), showUnits);
        amplitudeSlopeLayer.setInsets(new Insets(10, 10, 0, 0));
        // Placed at depth 1000, on top of the curves.
        waveDataWidget.getLayeredCanvas().addLayer(1000, amplitudeSlopeLayer);

        // Must come after curveGridLayout is assigned: in the 1x1 case the reference layout takes
        // the main layout as an argument.
        CurveGroupLayer referenceCurveGroup = installReferenceCurveGroup(layout);
        waveDataWidget.getLayeredCanvas().addLayer(EDepthOrder.BACKGROUND.getLayerZ(), referenceCurveGroup);

        scaleChangeTool.installOn(waveDataWidget, false);

        waveDataWidgetController = new CenteredDataController(waveDataWidget.getCurveGroup());
        referenceController = new CenteredDataController(referenceCurveGroup);

        setCenter(waveDataWidget);
    }

    @Override
    public void onResume() {
        // The amplitude is reset to 40 mm/mV on every resume, so a zoom made before the last pause
        // is not kept.
        scaleChangeTool.selectedAmplitudeProperty().set(EWaveWidgetAmplitude._40_mm_per_mV);

        // The main curves show the model's last-10-second average, and the reference curves show
        // its reference average.
        waveDataWidgetController.sampleDataProperty().bind(dataModel.last10sAverageProperty());

        referenceController.sampleDataProperty().bind(dataModel.referenceAverageProperty());

        amplitudeSlopeLayer.jPointProperty().bind(dataModel.jPointProperty());
        amplitudeSlopeLayer.measurementsProperty().bind(dataModel.last10sMeasurementsProperty());
        // The bindings alone do not move the marker layers, so this listener re-applies the J
        // point whenever it changes.
        dataModel.jPointProperty().addListener(jPointListener);

        leadColorProperty().bind(EcgOnlineDisplaySettings.TEXT_COLOR);
        leadLineWidthProperty().bind(EcgOnlineDisplaySettings.LEAD_LINE_WIDTH);
        textColorProperty().bind(EcgOnlineDisplaySettings.TEXT_COLOR);
    }

    @Override
    public void onPause() {
        // Unbinds everything onResume bound, so the paused pane no longer follows the model or the
        // settings.
        waveDataWidgetController.sampleDataProperty().unbind();

        referenceController.sampleDataProperty().unbind();

        amplitudeSlopeLayer.jPointProperty().unbind();
        amplitudeSlopeLayer.measurementsProperty().unbind();
        dataModel.jPointProperty().removeListener(jPointListener);

        leadColorProperty().unbind();
        leadLineWidthProperty().unbind();
        textColorProperty().unbind();
    }

    /**
     * Both layouts receive the same lead list, so each reference curve lines up with its live
     * counterpart. The J point is applied after the layouts are updated, so it reaches the marker
     * layers present at that moment.
     */
    public final void updateLeads(List<ISignal> leads) {
        curveGridLayout.setSignalList(leads);
        referenceLayout.setSignalList(leads);
        updateJPoint();
    }

    public final ObjectProperty<Color> amplitudeSlopeBackgroundColorProperty() {
        return amplitudeSlopeLayer.backgroundColorProperty();
    }

    public final ObjectProperty<Color> leadColorProperty() {
        return leadColor;
    }

    public final ObjectProperty<Color> textColorProperty() {
        return textColor;
    }

    public final ObjectProperty<ELineWidth> leadLineWidthProperty() {
        return leadLineWidth;
    }

    public ScaleChangeTool getScaleChangeTool() {
        return scaleChangeTool;
    }

    public final DoubleProperty fontSizeProperty() {
        return fontSize;
    }

    protected final ILayeredCanvas getLayeredCanvas() {
        return waveDataWidget.getLayeredCanvas();
    }

    protected MillimeterPaperLayer getMillimeterLayer() {
        return millimeterLayer;
    }

    protected abstract DefaultCurveLayerFactory<ECGCurveLayer> createCurveLayerFactory();

    private WaveDataWidget createWaveWidget() {
        // The widget's own millimeter paper layers are all removed and replaced by this pane's
        // DPI-based layer, at background depth. Exactly one grid is drawn, and getMillimeterLayer
        // returns it.
        WaveDataWidget widget = WaveDataWidget.createWidget(EScaleUnit.Mm_Per_Millivolt);
        widget.getStyleClass().add("wavewidget");

        widget.getLayeredCanvas().getLayers(MillimeterPaperLayer.class, true).forEach(widget.getLayeredCanvas()::removeLayer);
        widget.getLayeredCanvas().addLayer(EDepthOrder.BACKGROUND.getLayerZ(), millimeterLayer);

        // Metadata and the scale bar are hidden, while the scale text stays visible.
        widget.getCurveGroup().setMetaDataInfoVisible(false);
        widget.getCurveGroup().setScaleTextVisible(true);
        widget.getCurveGroup().setScaleVisible(false);

        widget.getCurveGroup().textColorProperty().bind(textColor);
        widget.getCurveGroup().fontSizeProperty().bind(fontSize);
        return widget;
    }

    /**
     * Builds the background curve group for the reference averages. Its mm-per-second and mm-per-Y
     * are bound to the main group, so the two sets of curves stay overlaid at any zoom. Its
     * factory draws thinner-free copies in a fixed blue without lead names, taking line width and
     * font size from the main factory.
     */
    private CurveGroupLayer installReferenceCurveGroup(EViewLayout layout) {
        CurveGroupLayer curveGroupLayer = new CurveGroupLayer(false, EScaleUnit.Mm_Per_Millivolt);
        curveGroupLayer.mmPerSecondProperty().bind(waveDataWidget.getCurveGroup().mmPerSecondProperty());
        curveGroupLayer.mmPerYProperty().bind(waveDataWidget.getCurveGroup().mmPerYProperty());
        curveGroupLayer.setMetaDataInfoVisible(false);

        DefaultCurveLayerFactory<ECGCurveLayer> referenceLayerFactory = DefaultCurveLayerFactory.offlineFactory();
        referenceLayerFactory.leadLineWidthProperty().bind(curveLayerFactory.leadLineWidthProperty());
        referenceLayerFactory.setLeadColor(Color.web("#55aaff"));
        referenceLayerFactory.setShowLeadName(false);
        referenceLayerFactory.leadFontSizeProperty().bind(curveLayerFactory.leadFontSizeProperty());

        if (layout == EViewLayout._1x1) {
            // The cast holds because, for _1x1, the constructor always creates curveGridLayout as
            // a SingleAverageLayerLayout.
            referenceLayout = new SingleAverageLayerLayout(curveGroupLayer, referenceLayerFactory, (SingleAverageLayerLayout) curveGridLayout);
        } else {
            referenceLayout = new GridLayerLayout(curveGroupLayer, referenceLayerFactory, layout.getColumnCount(), layout.getRowCount());
        }

        curveGroupLayer.setCurveLayerLayout(referenceLayout);
        return curveGroupLayer;
    }

    private void updateJPoint() {
        // The J point must be non-null here, because getValue is called on it for every marker
        // layer.
        EJPoint jPoint = dataModel.jPointProperty().get();

        for (MarkerLayer markerLayer : waveDataWidget.getCurveGroup().getLayers(MarkerLayer.class, true)) {
            markerLayer.setjPointTimeInMs(jPoint.getValue());
        }
    }

    /**
     * Vertical scrolling changes the amplitude. For example, a deltaY of 40 increases the vertical
     * scale and a deltaY of -40 decreases it. A deltaY of 0, as with a purely horizontal scroll,
     * changes nothing.
     */
    private void updateScale(ScrollEvent event) {
        if (event.getDeltaY() == 0) {
            return;
        }

        if (event.getDeltaY() > 0) {
            scaleChangeTool.increaseVerticalScale();
        } else {
            scaleChangeTool.decreaseVerticalScale();
        }
    }

    /**
     * The listener's arguments are ignored, and the J point is read again from the model.
     */
    private void onJPointChanged(ObservableValue obs, EJPoint oldValue, EJPoint newValue) {
        updateJPoint();
    }
}
