/*
 * Builds the workflow settings page from WorkflowSettings. The initial activity row always
 * appears. The PDQ, analyzer and recorder mode rows appear only when the licence holds the
 * matching options. The initial activity choices are filtered once more by each activity's option
 * and privilege expressions. If no value remains set, the setting's default is shown.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;

import java.util.ArrayList;
import java.util.Collection;

import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;

/**
 * The settings page for the workflow settings.
 */
public class WorkflowSettingsPage extends AbstractSettingsPage
{

    /**
     * Creates a new {@link WorkflowSettingsPage} instance.
     */
    public WorkflowSettingsPage() {
        super(I18N.translate(WorkflowSettingsPage.class, "settings.generalsettings.workflow.title"), null);
    }

    /**
     * Gets the position in the top-level settings.
     *
     * @return the position
     */
    public int getPosition() {
        return 600;
    }

    /**
     * Search keys follow the visible rows only in part: initial activity always, and PDQ mode only
     * with a recorder option; the analyzer and recorder mode rows add no keys.
     */
    public Collection<String> getSearchKeys() {
        Collection<String> keys = new ArrayList<>();
        keys.add(WorkflowSettings.INITIAL_ACTIVITY.getDisplayName());
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)
                || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)
                || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder)) {
            keys.add(WorkflowSettings.PDQ_MODE.getDisplayName());
        }
        return keys;
    }

    protected Node createSettingsPageNode() {
        SettingPaneBuilder info = new SemaFTSettingPaneBuilder(lockedProperty());

        ChoiceBox<EInitialActivity> initialActivityChoiceBox = info
                .createChoice(WorkflowSettings.INITIAL_ACTIVITY);
        // The loop walks a copy of the items, because removing from the list being iterated would
        // throw a ConcurrentModificationException.
        for (EInitialActivity initialActivity : FXCollections
                .observableArrayList(initialActivityChoiceBox.getItems())) {
            // An activity stays only if both its option and privilege expressions hold at the time
            // the page is built; later changes to them do not re-filter the box.
            if (!initialActivity.hasOptionExpression().get() || !initialActivity.hasPrivilegeExpression().get()) {
                initialActivityChoiceBox.getItems().remove(initialActivity);
            }
        }
        // If the box has no value, the setting's default, HomeScreen, is shown instead.
        if (initialActivityChoiceBox.getValue() == null) {
            initialActivityChoiceBox.setValue(WorkflowSettings.INITIAL_ACTIVITY.getDefaultValue());
        }
        Node elevation = info.createElevateNode(WorkflowSettings.INITIAL_ACTIVITY);
        info.addLabeledRow(WorkflowSettings.INITIAL_ACTIVITY.getDisplayName(), initialActivityChoiceBox,
                elevation);

        // Uses the same recorder-option test as getSearchKeys, so the PDQ row and its search key
        // appear together.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)
                || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)
                || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder)) {
            info.addSeparator().addSetting(WorkflowSettings.PDQ_MODE);
        }

        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExternalAnalyzer)) {
            // Adds the analyzer mode with an explanatory hint text beneath it, only when the
            // external analyzer option is licensed.
            info.addSeparator().setCssStyleClassForComponents(null).addSetting(WorkflowSettings.ANALYZER_MODE)
                    .setCssStyleClassForComponents("info-text-label").addInfoTextNode(I18N
                            .translate(WorkflowSettingsPage.class, "settings.generalsettings.workflow.analyzer.hint"));
        }

        // Both modes are offered only when a recorder option and ExternalRecorder are licensed, so
        // only then does the values list exceed one entry and the row appear.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExternalRecorder)
                && WorkflowSettings.RECORDER_MODE.getSettingValues().size() > 1) {
            info.addSeparator().setCssStyleClassForComponents(null).addSetting(WorkflowSettings.RECORDER_MODE)
                    .setCssStyleClassForComponents("info-text-label").addInfoTextNode(I18N
                            .translate(WorkflowSettingsPage.class, "settings.generalsettings.workflow.recorder.hint"));
        }
        return info.build();
    }
}
