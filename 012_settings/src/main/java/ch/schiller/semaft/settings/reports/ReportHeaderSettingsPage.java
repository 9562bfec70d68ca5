/*
 * Lets the user choose which long and short text items fill sixteen slots of the report header,
 * and stores them together as one ReportHeaderSetting under ReportSettings.HEADER_FIELDS.
 * createSettingsPageNode builds a combo box for each slot, binds all of them to one disable
 * condition and lays them out in a two-column grid. onDisplay copies the stored setting into the
 * boxes, and onHide copies the boxes back into a new setting object. The combo-box fields are the
 * state these three methods share, and they are only assigned in createSettingsPageNode, so that
 * method has to run before onDisplay or onHide use them.
 */
package ch.schiller.semaft.settings.reports;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.combobox.EnumComboBox;
import ch.schiller.reporting.generic.EReportLongText;
import ch.schiller.reporting.generic.EReportShortText;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.ui.UIUtils;

import java.util.Collection;
import java.util.Collections;

import javafx.beans.binding.BooleanBinding;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

/**
 * The settings page for editing the customizable fields of the report header.
 */
public final class ReportHeaderSettingsPage extends AbstractSettingsPage {

    /**
     * Slots 01 and 02 take long texts, and each spans both grid columns at the top.
     */
    private EnumComboBox<EReportLongText> field01;
    private EnumComboBox<EReportLongText> field02;
    /**
     * Slots 03 to 08 take short texts and fill the left column row by row, each beside one of
     * slots 12 to 17.
     */
    private EnumComboBox<EReportShortText> field03;
    private EnumComboBox<EReportShortText> field04;
    private EnumComboBox<EReportShortText> field05;
    private EnumComboBox<EReportShortText> field06;
    private EnumComboBox<EReportShortText> field07;
    private EnumComboBox<EReportShortText> field08;

    /**
     * Slots 10 and 11 take long texts, and each spans both columns at the bottom of the grid.
     */
    private EnumComboBox<EReportLongText> field10;
    private EnumComboBox<EReportLongText> field11;
    /**
     * Slots 12 to 17 form the right column, paired by row with 03 to 08, so 03 sits beside 12 and
     * 08 beside 17.
     */
    private EnumComboBox<EReportShortText> field12;
    private EnumComboBox<EReportShortText> field13;
    private EnumComboBox<EReportShortText> field14;
    private EnumComboBox<EReportShortText> field15;
    private EnumComboBox<EReportShortText> field16;
    private EnumComboBox<EReportShortText> field17;

    /**
     * Constructs the reports header settings page.
     */
    public ReportHeaderSettingsPage() {
        super(I18N.translate(ReportHeaderSettingsPage.class, "settings.report.header.title"), null);
    }

    @Override
    public int getPosition() {
        // Ordering value of this page relative to the printer page's 300 and the PDF page's 400.
        return 200;
    }

    @Override
    public Collection<String> getSearchKeys() {
        // No search keys, so no search term leads to this page.
        return Collections.emptyList();
    }

    @Override
    protected Node createSettingsPageNode() {
        final SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());

        // The conditions to disable the combo-boxes
        final BooleanBinding disableBinding = builder.getDisableBinding(null,
                ReportSettings.HEADER_FIELDS.getLevel());

        // Create all the combo-boxes
        field01 = new EnumComboBox<>(EReportLongText.class, true, null);
        // Lets the box grow to the full width of its cell, or of both columns for a spanning slot,
        // instead of staying at its preferred width; the same applies to every box below.
        field01.setMaxWidth(Integer.MAX_VALUE);
        // All sixteen boxes share this one binding, so they are enabled and disabled together.
        field01.disableProperty().bind(disableBinding);

        field02 = new EnumComboBox<>(EReportLongText.class, true, null);
        field02.setMaxWidth(Integer.MAX_VALUE);
        field02.disableProperty().bind(disableBinding);

        field03 = new EnumComboBox<>(EReportShortText.class, true, null);
        field03.setMaxWidth(Integer.MAX_VALUE);
        field03.disableProperty().bind(disableBinding);

        field04 = new EnumComboBox<>(EReportShortText.class, true, null);
        field04.setMaxWidth(Integer.MAX_VALUE);
        field04.disableProperty().bind(disableBinding);

        field05 = new EnumComboBox<>(EReportShortText.class, true, null);
        field05.setMaxWidth(Integer.MAX_VALUE);
        field05.disableProperty().bind(disableBinding);

        field06 = new EnumComboBox<>(EReportShortText.class, true, null);
        field06.setMaxWidth(Integer.MAX_VALUE);
        field06.disableProperty().bind(disableBinding);

        field07 = new EnumComboBox<>(EReportShortText.class, true, null);
        field07.setMaxWidth(Integer.MAX_VALUE);
        field07.disableProperty().bind(disableBinding);

        field08 = new EnumComboBox<>(EReportShortText.class, true, null);
        field08.setMaxWidth(Integer.MAX_VALUE);
        field08.disableProperty().bind(disableBinding);

        field10 = new EnumComboBox<>(EReportLongText.class, true, null);
        field10.setMaxWidth(Integer.MAX_VALUE);
        field10.disableProperty().bind(disableBinding);

        field11 = new EnumComboBox<>(EReportLongText.class, true, null);
        field11.setMaxWidth(Integer.MAX_VALUE);
        field11.disableProperty().bind(disableBinding);

        field12 = new EnumComboBox<>(EReportShortText.class, true, null);
        field12.setMaxWidth(Integer.MAX_VALUE);
        field12.disableProperty().bind(disableBinding);

        field13 = new EnumComboBox<>(EReportShortText.class, true, null);
        field13.setMaxWidth(Integer.MAX_VALUE);
        field13.disableProperty().bind(disableBinding);

        field14 = new EnumComboBox<>(EReportShortText.class, true, null);
        field14.setMaxWidth(Integer.MAX_VALUE);
        field14.disableProperty().bind(disableBinding);

        field15 = new EnumComboBox<>(EReportShortText.class, true, null);
        field15.setMaxWidth(Integer.MAX_VALUE);
        field15.disableProperty().bind(disableBinding);

        field16 = new EnumComboBox<>(EReportShortText.class, true, null);
        field16.setMaxWidth(Integer.MAX_VALUE);
        field16.disableProperty().bind(disableBinding);

        field17 = new EnumComboBox<>(EReportShortText.class, true, null);
        field17.setMaxWidth(Integer.MAX_VALUE);
        field17.disableProperty().bind(disableBinding);

        // One elevate node covers the whole HEADER_FIELDS setting and is placed beside the grid.
        final Node elevateNode = builder.createElevateNode(ReportSettings.HEADER_FIELDS);

        int rowIdx = 0;
        final GridPane grid = new GridPane();
        grid.getStyleClass().add("settings-grid");
        // Two equal column constraints give each pair of short-text boxes the same width.
        grid.getColumnConstraints().addAll(
                UIUtils.newColConstraint(50d),
                UIUtils.newColConstraint(50d)
        );

        // A column span of 2 and a row span of 1 stretch the long-text box across both columns.
        // rowIdx is 0 and 1 here, 2 to 7 for the paired rows, and 8 and 9 for slots 10 and 11.
        grid.add(field01, 0, rowIdx++, 2, 1);
        grid.add(field02, 0, rowIdx++, 2, 1);

        grid.addRow(rowIdx++, field03, field12);
        grid.addRow(rowIdx++, field04, field13);
        grid.addRow(rowIdx++, field05, field14);
        grid.addRow(rowIdx++, field06, field15);
        grid.addRow(rowIdx++, field07, field16);
        grid.addRow(rowIdx++, field08, field17);

        grid.add(field10, 0, rowIdx++, 2, 1);
        // rowIdx is not incremented here because this is the last row, index 9.
        grid.add(field11, 0, rowIdx, 2, 1);

        final Region region = builder.addNodes(grid, elevateNode).build();
        // These static constraints are stored on the nodes themselves, so setting them after build
        // still applies in the GridPane that holds them: the grid takes the spare width and the
        // elevate node aligns to the top of its row.
        GridPane.setHgrow(grid, Priority.ALWAYS);
        GridPane.setValignment(elevateNode, VPos.TOP);

        return region;
    }

    @Override
    public void onDisplay() {
        super.onDisplay();

        // The stored value is read again on every display, so changes made since the last visit
        // appear in the boxes.
        final ReportHeaderSetting setting = ReportSettings.HEADER_FIELDS.get();

        field01.setValue(setting.getField01());
        field02.setValue(setting.getField02());

        field03.setValue(setting.getField03());
        field04.setValue(setting.getField04());
        field05.setValue(setting.getField05());
        field06.setValue(setting.getField06());
        field07.setValue(setting.getField07());
        field08.setValue(setting.getField08());

        field10.setValue(setting.getField10());
        field11.setValue(setting.getField11());

        field12.setValue(setting.getField12());
        field13.setValue(setting.getField13());
        field14.setValue(setting.getField14());
        field15.setValue(setting.getField15());
        field16.setValue(setting.getField16());
        field17.setValue(setting.getField17());
    }

    @Override
    public void onHide() {
        super.onHide();

        // A fresh object is filled from all sixteen boxes and replaces the stored value as a
        // whole, so any slot not copied here would not keep its earlier value.
        final ReportHeaderSetting setting = new ReportHeaderSetting();

        setting.setField01(field01.getValue());
        setting.setField02(field02.getValue());

        setting.setField03(field03.getValue());
        setting.setField04(field04.getValue());
        setting.setField05(field05.getValue());
        setting.setField06(field06.getValue());
        setting.setField07(field07.getValue());
        setting.setField08(field08.getValue());

        setting.setField10(field10.getValue());
        setting.setField11(field11.getValue());

        setting.setField12(field12.getValue());
        setting.setField13(field13.getValue());
        setting.setField14(field14.getValue());
        setting.setField15(field15.getValue());
        setting.setField16(field16.getValue());
        setting.setField17(field17.getValue());

        // The setting is written on every hide, whether or not any box changed.
        ReportSettings.HEADER_FIELDS.set(setting);
    }
}
