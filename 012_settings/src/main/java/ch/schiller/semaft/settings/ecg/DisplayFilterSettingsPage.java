/*
 * Builds the settings page for the ECG display filters, with one filter pane for resting and
 * rhythm ECGs and one for exercise ECGs. createSettingsPageNode creates both panes and lays them
 * out through one shared builder. The exercise section is added only when the license has the
 * AnalyzeAllRecordingTypes or ExerciseRecorder option. Each pane's filter property is tied to its
 * stored setting by a bidirectional binding made in onDisplay and removed in onHide, so
 * createSettingsPageNode must have set both fields before either call.
 */
package ch.schiller.semaft.settings.ecg;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.settings.DisplayFilterPane;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.semaft.settings.exerciseecg.ExerciseDisplayFilterSettings;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public final class DisplayFilterSettingsPage extends AbstractSettingsPage {
    /**
     * Set in createSettingsPageNode and null until then, yet onDisplay and onHide dereference both
     * panes.
     */
    private DisplayFilterPane restingAndRhythmPane;
    private DisplayFilterPane exercisePane;

    public DisplayFilterSettingsPage() {
        super(I18N.translate(DisplayFilterSettingsPage.class, "settings.restingandrhythmecg.displayfilter.title"), null);
    }

    @Override
    public int getPosition() {
        // Fixed position value; the ECG pages in this package use 100, 250 and 400.
        return 250;
    }

    @Override
    public Collection<String> getSearchKeys() {
        return Arrays.asList(RestingAndRhythmEcgDisplayFilterSettings.FILTER_SETTING.getDisplayName(),
                ExerciseDisplayFilterSettings.FILTER_SETTING.getDisplayName());
    }

    @Override
    public void onDisplay() {
        super.onDisplay();
        // On binding, the pane takes the stored value at once; after that, an edit on either side
        // updates the other until onHide unbinds them.
        restingAndRhythmPane.filterProperty().bindBidirectional(RestingAndRhythmEcgDisplayFilterSettings.FILTER_SETTING);
        exercisePane.filterProperty().bindBidirectional(ExerciseDisplayFilterSettings.FILTER_SETTING);
    }

    @Override
    public void onHide() {
        super.onHide();
        restingAndRhythmPane.filterProperty().unbindBidirectional(RestingAndRhythmEcgDisplayFilterSettings.FILTER_SETTING);
        exercisePane.filterProperty().unbindBidirectional(ExerciseDisplayFilterSettings.FILTER_SETTING);
    }

    @Override
    protected Node createSettingsPageNode() {
        SemaFTSettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());

        restingAndRhythmPane = new DisplayFilterPane("restingAndRhythmEcg", RestingAndRhythmEcgDisplayFilterSettings.DEFAULT_FILTERS, builder);
        // The exercise pane is built even when its section is left out below, so the bindings in
        // onDisplay always have a target.
        exercisePane = new DisplayFilterPane("exerciseEcg", ExerciseDisplayFilterSettings.DEFAULT_FILTERS, builder);

        Label restingAndRhythmLabel = builder.createLabel(RestingAndRhythmEcgDisplayFilterSettings.FILTER_SETTING.getDisplayName());
        // Pins the label to the top of its grid row instead of centring it beside the pane.
        GridPane.setValignment(restingAndRhythmLabel, VPos.TOP);

        Label exerciseLabel = builder.createLabel(ExerciseDisplayFilterSettings.FILTER_SETTING.getDisplayName());
        GridPane.setValignment(exerciseLabel, VPos.TOP);

        builder.addNodes(
                restingAndRhythmLabel,
                restingAndRhythmPane.createSettingsPageNode(),
                builder.createElevateNode(RestingAndRhythmEcgDisplayFilterSettings.FILTER_SETTING));

        // The license service is looked up again for each option tested.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.AnalyzeAllRecordingTypes) ||
                ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)) {
            builder.addSeparator()
                .addNodes(
                        exerciseLabel,
                        exercisePane.createSettingsPageNode(),
                        builder.createElevateNode(ExerciseDisplayFilterSettings.FILTER_SETTING));
        }
        return builder.build();
    }
}
