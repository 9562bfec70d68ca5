/*
 * Builds the settings page where the user picks report formats per lead group for a chosen
 * recording type and, with the ExerciseRecorder license option, the exercise stage printout.
 * getGroups turns a recording type into one FormatGroup per lead group. getDisplayValue,
 * getGroupKey and compare label, key and order those groups. getReportFormats supplies the
 * selectable formats for one group. createNode lays out the recording type box, group box and
 * configurator, ties row visibility to the selected recording type, and finally preselects the
 * first analyzer type.
 */
package ch.schiller.semaft.settings.reports;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadGroup;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.exercise.report.EExerciseStageReport;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.provider.ReportLookup;
import ch.schiller.semaft.settings.SupportedRecordingTypes;
import ch.schiller.semaft.settings.exerciseecg.ExerciseProtocolSettings;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.utils.LeadGroupUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public final class ReportFormatSettingsPage extends AbstractReportSettingsPage<FormatGroup<ELeadGroup>> {

    public ReportFormatSettingsPage() {
        super(I18N.translate(ReportFormatSettingsPage.class, "settings.report.format.title"), null, ReportSettings.REPORT_FORMATS);
    }

    @Override
    public int getPosition() {
        return 500;
    }

    @Override
    public Collection<String> getSearchKeys() {
        // Both keys are labels of rows built in createNode, so the page can be found by the lead
        // group row or the stage printout row.
        return Arrays.asList(I18N.translate(ReportFormatSettingsPage.class, "ReportFormatSettingsPage.LeadGroup.Text"), ExerciseProtocolSettings.STAGE_PRINTOUT.getDisplayName());
    }

    @Override
    protected List<FormatGroup<ELeadGroup>> getGroups(ERecordingType newValue) {
        // Copied into a new list so it can be sorted whatever collection type fromRecordingType
        // returns.
        List<ELeadGroup> leadGroups = new ArrayList<>(LeadGroupUtils.fromRecordingType(newValue));
        // Sorts alphabetically by constant name, whereas compare below uses the enum's declaration
        // order.
        Collections.sort(leadGroups, new Comparator<ELeadGroup>() {
            @Override
            public int compare(ELeadGroup o1, ELeadGroup o2) {
                return o1.name().compareTo(o2.name());
            }
        });
        // Every FormatGroup pairs the same recording type with one lead group, so the group list
        // always belongs to a single recording type.
        return leadGroups.stream().map(lg -> {
            return new FormatGroup<>(newValue, lg);
        }).collect(Collectors.toList());
    }

    @Override
    protected String getDisplayValue(FormatGroup<ELeadGroup> group) {
        // The label is translated, while getGroupKey uses name(), so the key does not change with
        // the UI language.
        return EnumTranslator.translate(group.getGroup());
    }

    @Override
    protected String getGroupKey(FormatGroup<ELeadGroup> group) {
        return group.getGroup().name();
    }

    @Override
    protected int compare(FormatGroup<ELeadGroup> group1, FormatGroup<ELeadGroup> group2) {
        // Enum compareTo orders by declaration order, not by the translated label or the name.
        return group1.getGroup().compareTo(group2.getGroup());
    }

    @Override
    protected Set<IReportFormat> getReportFormats(FormatGroup<ELeadGroup> group) {
        // A set, so a format from both sources below is held once, per its equals; iteration order
        // is not kept.
        Set<IReportFormat> formats = new HashSet<>();
        for (IReportFormat format : ReportLookup.getDefault().getReports(group.getRecordingType())) {
            // Only formats that declare support for this lead group are kept; the combined formats
            // added next are taken for the whole recording type without this check.
            if (format.supportsLeadGroup(group.getGroup())) {
                formats.add(format);
            }
        }
        formats.addAll(ReportSettings.getCombinedFormats(group.getRecordingType()));
        return formats;
    }

    @Override
    protected Node createNode(SettingPaneBuilder builder) {
        // The elevate control for this page's setting sits in the same row as the recording type
        // box.
        Node elevateNode = builder.createElevateNode(this.setting);
        // The visibility condition follows addNodes(configurator) and is tied to the selected
        // recording type being RestingRhythm or ExerciseECG.
        builder.addLabeledRow(I18N.translate(ReportFormatSettingsPage.class, "ReportFormatSettingsPage.RecordingType.Text"), recordingTypeBox, elevateNode).
                addLabeledRow(I18N.translate(ReportFormatSettingsPage.class, "ReportFormatSettingsPage.LeadGroup.Text"), groupBox).
                addNodes(configurator).rowsVisibleIf(selectedRecordingTypeProperty().isEqualTo(ERecordingType.RestingRhythm).or(selectedRecordingTypeProperty().isEqualTo(ERecordingType.ExerciseECG))).
                addSetting(ReportSettings.RANGE_PRINTOUT_FORMAT);
        // The stage printout row is built only when the license has the ExerciseRecorder option;
        // otherwise the page has no such row.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)) {
            final Function<EExerciseStageReport, String> translator = r -> r.getDisplayName();
            // The setting's allowed values become an array sized by the same collection's size, so
            // the box offers exactly those choices.
            EExerciseStageReport[] reports = ExerciseProtocolSettings.STAGE_PRINTOUT.getSettingValues().toArray(new EExerciseStageReport[ExerciseProtocolSettings.STAGE_PRINTOUT.getSettingValues().size()]);
            EnumChoiceBox<EExerciseStageReport> stagePrintoutBox = new EnumChoiceBox<>(EExerciseStageReport.class, false, null, null, translator, reports);
            stagePrintoutBox.getStyleClass().add("input-field");
            stagePrintoutBox.setMaxWidth(Integer.MAX_VALUE);
            // Bidirectional, so a choice in the box writes the setting and a change to the setting
            // updates the box.
            stagePrintoutBox.valueProperty().bindBidirectional(ExerciseProtocolSettings.STAGE_PRINTOUT);
            // This row is shown only while ExerciseECG is selected.
            builder.rowsVisibleIf(selectedRecordingTypeProperty().isEqualTo(ERecordingType.ExerciseECG));
            builder.addLabeledRow(ExerciseProtocolSettings.STAGE_PRINTOUT.getDisplayName(), stagePrintoutBox, builder.createElevateNode(ExerciseProtocolSettings.STAGE_PRINTOUT));
        }
        GridPane.setHgrow(recordingTypeBox, Priority.ALWAYS);
        GridPane.setHgrow(groupBox, Priority.ALWAYS);
        GridPane.setHgrow(configurator, Priority.ALWAYS);
        GridPane.setVgrow(configurator, Priority.ALWAYS);
        GridPane.setColumnSpan(recordingTypeBox, 1);
        // The configurator grows in both directions and spans two columns, while the recording
        // type box takes one.
        GridPane.setColumnSpan(configurator, 2);
        // Set last, after the bindings and rows exist, so the page opens on the first analyzer
        // type; an empty analyzer type list would make get(0) throw IndexOutOfBoundsException.
        recordingTypeBox.setValue(SupportedRecordingTypes.getAnalyzerTypes().get(0));
        return builder.build();
    }
}
