/*
 * Shows the average beats of all leads in a 2x6 layout, using colours taken from the online
 * display settings. onResume binds the colours and subscribes to the model's lead configuration
 * and lead order; onPause undoes each of these steps, so the two calls must stay paired. Any
 * change to configuration or order recomputes the lead list from the model and passes it to
 * updateLeads of the base pane.
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.EVerticalAlign;
import ch.schiller.recording.exercise.acquire.ExerciseEcgAcquireModel;
import ch.schiller.recording.ui.EViewLayout;
import ch.schiller.semaft.settings.ecg.EcgOnlineDisplaySettings;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.scene.paint.Color;

public final class OnlineAveragePane extends AbstractAveragePane {

    private final ExerciseEcgAcquireModel dataModel;

    /**
     * The listeners are kept in fields so that onPause can remove the very instances that onResume
     * added.
     */
    private final ChangeListener<ELeadConfiguration> leadConfigListener = (observable, oldValue, newValue) -> {
        updateLeads();
    };

    private final ChangeListener<ELeadOrder> leadOrderListener = (observable, oldValue, newValue) -> {
        updateLeads();
    };

    public OnlineAveragePane(final ExerciseEcgAcquireModel dataModel) {
        super(EViewLayout._2x6, dataModel, false);
        getStyleClass().add("online-average-pane");
        this.dataModel = dataModel;

        // Populate scale change tool
        getScaleChangeTool().getAmplitudes().setAll(EWaveWidgetAmplitude._10_mm_per_mV,
                EWaveWidgetAmplitude._20_mm_per_mV, EWaveWidgetAmplitude._40_mm_per_mV);
        // 10 mm/mV is preselected from the three amplitudes offered.
        getScaleChangeTool().selectedAmplitudeProperty().set(EWaveWidgetAmplitude._10_mm_per_mV);
        // Only one speed is offered, so the scale tool cannot change the time axis of this pane.
        getScaleChangeTool().getSpeeds().setAll(EWaveWidgetSpeed._50_mm_per_s);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the RGB of the display background and sets the opacity to 0.7. A white background
        // gives white at 70 % opacity. The binding lists BACKGROUND_COLOR as a dependency, so a
        // settings change updates it live.
        amplitudeSlopeBackgroundColorProperty().bind(Bindings.createObjectBinding(() -> {
            final Color bgColor = EcgOnlineDisplaySettings.BACKGROUND_COLOR.get();
            return Color.color(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), 0.7);
        }, EcgOnlineDisplaySettings.BACKGROUND_COLOR));
        getMillimeterLayer().backgroundColorProperty().bind(EcgOnlineDisplaySettings.BACKGROUND_COLOR);
        getMillimeterLayer().gridColorLightnessProperty().bind(EcgOnlineDisplaySettings.GRID_COLOR_LIGHTNESS);
        getMillimeterLayer().gridColorProperty().bind(EcgOnlineDisplaySettings.GRID_COLOR);
        getMillimeterLayer().invertLightnessProperty().bind(EcgOnlineDisplaySettings.INVERT_LIGHTNESS_DELTA);

        // Subscribing on resume rather than in the constructor means lead changes are ignored
        // while the pane is paused.
        dataModel.leadConfigurationProperty().addListener(leadConfigListener);
        dataModel.leadOrderProperty().addListener(leadOrderListener);
        // Called once directly, because the listeners react only to later changes, not to the
        // values current at resume.
        updateLeads();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The unbinds must mirror the binds in onResume. A bound JavaFX property cannot be set
        // directly, and binding it again on the next resume replaces the old binding.
        amplitudeSlopeBackgroundColorProperty().unbind();
        getMillimeterLayer().backgroundColorProperty().unbind();
        getMillimeterLayer().gridColorProperty().unbind();
        getMillimeterLayer().gridColorLightnessProperty().unbind();
        getMillimeterLayer().invertLightnessProperty().unbind();

        dataModel.leadConfigurationProperty().removeListener(leadConfigListener);
        dataModel.leadOrderProperty().removeListener(leadOrderListener);
    }

    @Override
    protected DefaultCurveLayerFactory<ECGCurveLayer> createCurveLayerFactory() {
        // Line width, colour and font size follow the pane's own properties. QRS onset and offset
        // are drawn as 5 mm markers.
        final DefaultCurveLayerFactory<ECGCurveLayer> factory = DefaultCurveLayerFactory.offlineFactory();
        factory.leadLineWidthProperty().bind(leadLineWidthProperty());
        factory.leadColorProperty().bind(leadColorProperty());
        factory.leadFontSizeProperty().bind(fontSizeProperty());
        factory.setTitleVAlign(EVerticalAlign.TOP);
        factory.setShowLeadName(true);
        factory.setMarkerColor(Color.ORANGE.brighter());
        factory.setMarkerHeightInMm(5);
        factory.addMarkersToDisplay(EMarker.QRS_ONSET, EMarker.QRS_OFFSET);
        return factory;
    }

    private void updateLeads() {
        // Uses the model's current configuration and order, so the lead list always reflects both
        // values together.
        updateLeads(dataModel.leadConfigurationProperty().get().getSignals(dataModel.leadOrderProperty().get()));
    }
}
