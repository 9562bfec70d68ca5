/*
 * Shows the average beat of a single lead in a 1x1 layout: the model's ST-min lead, or nothing
 * when that lead is UNDEFINED. A toolbar is laid over the curve with the scale tool, a lead
 * selector and a J-point selector. onResume subscribes to the ST-min lead, binds the lead selector
 * and J-point tool to the model and applies the theme colours once. onPause removes the
 * subscription and the bindings. The colours are not bound, so a theme change takes effect only at
 * the next resume.
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.fx.components.wavewidget.colortheme.EColor;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.EVerticalAlign;
import ch.schiller.fx.components.wavewidget.tool.SelectJPointTool;
import ch.schiller.recording.exercise.acquire.ExerciseEcgAcquireModel;
import ch.schiller.recording.ui.EViewLayout;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.ecg.EcgOnlineDisplaySettings;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

import javafx.beans.value.ChangeListener;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

public final class SingleAveragePane extends AbstractAveragePane {

    /**
     * The background for the amplitude and slope area in the dark theme; the same value is used
     * for the grid background.
     */
    private static final Color AMPLITUDE_SLOPE_BACKGROUND_DARK_THEME = Color.web("#3f4347");
    private static final Color AMPLITUDE_SLOPE_BACKGROUND_LIGHT_THEME = Color.WHITE;

    private final LeadToolMenuButton selectLeadTool = new LeadToolMenuButton();
    private final SelectJPointTool selectJPointTool = new SelectJPointTool();

    private final ExerciseEcgAcquireModel dataModel;

    /**
     * Held in a field so onPause can remove the same listener instance that onResume added.
     */
    private final ChangeListener<ISignal> leadListener = (observable, oldValue, newValue) -> {
        updateLead();
    };

    public SingleAveragePane(final ExerciseEcgAcquireModel dataModel) {
        super(EViewLayout._1x1, dataModel, true);
        this.dataModel = dataModel;

        // EnumSet.range includes both ends, so the choices run from J10 through J100 in enum
        // order.
        selectJPointTool.getAvailableJPoints().setAll(EnumSet.range(EJPoint.J10, EJPoint.J100));

        getStyleClass().add("single-average-pane");
        // Uses a thicker line than the default for the single enlarged curve.
        leadLineWidthProperty().set(ELineWidth.Thicker);

        // Configure the scale change tool
        getScaleChangeTool().selectedSpeedProperty().set(EWaveWidgetSpeed._150_mm_per_s);
        // Offers the same three amplitudes as the online pane, with 10 mm/mV preselected. Only the
        // selected speed is set; the list of speeds is left unchanged.
        getScaleChangeTool().getAmplitudes().setAll(EWaveWidgetAmplitude._10_mm_per_mV,
                EWaveWidgetAmplitude._20_mm_per_mV, EWaveWidgetAmplitude._40_mm_per_mV);
        getScaleChangeTool().selectedAmplitudeProperty().set(EWaveWidgetAmplitude._10_mm_per_mV);

        // Add menu buttons to the drawing box
        selectLeadTool.getStyleClass().add("recorder-menu-button");
        selectJPointTool.getStyleClass().add("recorder-menu-button");
        getScaleChangeTool().getStyleClass().add("recorder-menu-button");

        // The toolbar order here fixes the left-to-right order of the tools.
        final HBox toolbar = new HBox(getScaleChangeTool(), selectLeadTool, selectJPointTool);
        toolbar.getStyleClass().add("toolbar-box");
        // Wraps the centre that the super constructor already set into a StackPane, so the toolbar
        // lies on top of the curve. This must happen after super has built that centre.
        setCenter(new StackPane(getCenter(), toolbar));
    }

    @Override
    public void onResume() {
        super.onResume();
        dataModel.stMinLeadProperty().addListener(leadListener);
        // Called directly because the listener reacts only to later changes of the ST-min lead.
        updateLead();

        // Create binding between the selection tool and controller data model
        selectLeadTool.leadConfigProperty().bind(dataModel.leadConfigurationProperty());
        // The lead order is copied once, not bound. A settings change shows up only at the next
        // resume, and onPause leaves the value in place. Both this call and the configuration
        // binding rebuild the menu items when the value changes.
        selectLeadTool.leadOrderProperty().set(EcgGeneralSettings.LEAD_ORDER.get());
        // bindBidirectional first copies the model's ST lead into the button. After that, a menu
        // choice writes back to the model and model changes show in the button.
        selectLeadTool.selectedLeadProperty().bindBidirectional(dataModel.selectedStLeadProperty());
        selectJPointTool.selectedJPointProperty().bindBidirectional(dataModel.jPointProperty());

        // Configure the colors
        configureThemeDependingColors();
    }

    @Override
    public void onPause() {
        super.onPause();
        dataModel.stMinLeadProperty().removeListener(leadListener);
        // Only the configuration is unbound. The lead order keeps its last value and is
        // overwritten at the next resume.
        selectLeadTool.leadConfigProperty().unbind();
        selectLeadTool.selectedLeadProperty().unbindBidirectional(dataModel.selectedStLeadProperty());
        selectJPointTool.selectedJPointProperty().unbindBidirectional(dataModel.jPointProperty());
    }

    @Override
    protected DefaultCurveLayerFactory<ECGCurveLayer> createCurveLayerFactory() {
        final DefaultCurveLayerFactory<ECGCurveLayer> factory = DefaultCurveLayerFactory.offlineFactory();
        factory.leadLineWidthProperty().bind(leadLineWidthProperty());
        factory.leadColorProperty().bind(leadColorProperty());
        factory.leadFontSizeProperty().bind(fontSizeProperty());
        factory.setTitleVAlign(EVerticalAlign.TOP);
        factory.setShowLeadName(true);
        factory.setMarkerColor(Color.ORANGE.brighter());
        factory.setMarkerHeightInMm(10);
        factory.addMarkersToDisplay(EMarker.QRS_ONSET, EMarker.QRS_OFFSET);
        return factory;
    }

    private void updateLead() {
        final ISignal stMinLead = dataModel.stMinLeadProperty().get();
        // UNDEFINED gives an empty list, so no curve is drawn. Otherwise a one-element list shows
        // just the ST-min lead.
        updateLeads(stMinLead == ISignal.UNDEFINED ? Collections.emptyList() : Arrays.asList(stMinLead));
    }

    private void configureThemeDependingColors() {
        // Only a background that maps to EColor.Black selects the dark colours; every other
        // background uses the light colours.
        if (EColor.fromColor(EcgOnlineDisplaySettings.BACKGROUND_COLOR.get()) == EColor.Black) {
            amplitudeSlopeBackgroundColorProperty().set(AMPLITUDE_SLOPE_BACKGROUND_DARK_THEME);
            getMillimeterLayer().setBackgroundColor(Color.web("#3f4347"));
            getMillimeterLayer().setInvertLightness(true);
            getMillimeterLayer().setHue(210);
            getMillimeterLayer().setSaturation(6);
            getMillimeterLayer().setLightness(56);
        } else {
            // The light branch sets the grid colour and lightness explicitly, while the dark
            // branch sets hue, saturation and lightness instead.
            amplitudeSlopeBackgroundColorProperty().set(AMPLITUDE_SLOPE_BACKGROUND_LIGHT_THEME);
            getMillimeterLayer().setBackgroundColor(Color.WHITE);
            getMillimeterLayer().setGridColor(EGridColor.Grey);
            getMillimeterLayer().setGridColorLightness(EGridColorLightness.Normal);
            getMillimeterLayer().setInvertLightness(false);
        }
    }
}
