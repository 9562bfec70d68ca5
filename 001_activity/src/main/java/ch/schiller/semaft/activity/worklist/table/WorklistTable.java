/*
 * Builds the configurable worklist table and tells it, for each column definition, how to read a
 * cell value and how to render it. The column set is every enum definition plus three generic-data
 * columns whose labels come from the custom fields settings. The table configuration comes from
 * the given XML setting. The start action is wired both to each WorklistTableRow, for double
 * clicks, and to the Enter key.
 */
package ch.schiller.semaft.activity.worklist.table;

import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.fx.components.SelectFirstItemInTableListener;
import ch.schiller.fx.components.cellrenderer.DateTimeCellRenderer;
import ch.schiller.fx.components.cellrenderer.HeightCellRenderer;
import ch.schiller.fx.components.cellrenderer.LocalDateCellRenderer;
import ch.schiller.fx.components.cellrenderer.RecordingTypeIconCellRenderer;
import ch.schiller.fx.components.cellrenderer.TranslatedEnumRenderer;
import ch.schiller.fx.components.cellrenderer.WeightCellRenderer;
import ch.schiller.fx.components.configurabletable.ColumnDefinition;
import ch.schiller.fx.components.configurabletable.ConfigurableTable;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.semaft.settings.general.CustomFieldsSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.services.settings.XMLSettingsProperty;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.util.Callback;

import org.controlsfx.control.action.Action;

public class WorklistTable extends ConfigurableTable<WorkItem, IColumnDefinition> {

    public WorklistTable(XMLSettingsProperty<TableConfig> setting, final Action startAction) {
        super(setting);

        // A HashSet holds the definitions, so the set itself carries no column order.
        Set<IColumnDefinition> columnDefinitions = new HashSet<>(Arrays.asList(EWorklistTableColumnDefinitions.values()));
        // The generic columns are plain ColumnDefinition objects, so createCellValueFactory and
        // createCellRenderer handle them through their non-enum branches, keyed by column ID.
        columnDefinitions.addAll(Arrays.asList(new ColumnDefinition("genericData1", CustomFieldsSettings.FIELD1_LABEL_PROPERTY, "genericData1"),
                new ColumnDefinition("genericData2", CustomFieldsSettings.FIELD2_LABEL_PROPERTY, "genericData2"),
                new ColumnDefinition("genericData3", CustomFieldsSettings.FIELD3_LABEL_PROPERTY, "genericData3")));

        setColumnDefinitions(columnDefinitions);
        // Every row receives the same start action and runs it on a double click.
        setRowFactory(table -> new WorklistTableRow(startAction));
        setId("WorklistTable");
        getStyleClass().add("worklist-table");
        installKeyAction(KeyCode.ENTER, startAction);
        new SelectFirstItemInTableListener(this).register();
    }

    /**
     * Picks how a column reads its cell value. Patient fields go through PatientValueFactory and
     * visit fields through VisitValueFactory. Everything else uses a PropertyValueFactory on
     * WorkItem named by the column ID; for example, genericData1 reads the WorkItem property
     * genericData1.
     */
    public <T> Callback<TableColumn.CellDataFeatures<WorkItem, T>, ObservableValue<T>> createCellValueFactory(IColumnDefinition definition) {
        if (!(definition instanceof EWorklistTableColumnDefinitions)) {
            return (Callback) new PropertyValueFactory<WorkItem, T>(definition.getColumnId());
        }
        EWorklistTableColumnDefinitions eDefinition = (EWorklistTableColumnDefinitions) definition;
        switch (eDefinition) {
            case lastname:
            case firstname:
            case patientId:
            case birthdate:
            case accountNumber:
            case alternatePatientId:
            case ethnicity:
            case gender:
            case height:
            case weight:
            case middlename:
            case socialSecurityNumber:
            case pacemaker:
                // valueOf(eDefinition.name()) returns the same constant as eDefinition.
                return new PatientValueFactory<>(EWorklistTableColumnDefinitions.valueOf(eDefinition.name()));
            case location:
            case visitId:
                return new VisitValueFactory<>(EWorklistTableColumnDefinitions.valueOf(eDefinition.name()));
            case icon:
                // The icon column has no property of its own; it reads recordingType, which
                // createCellRenderer pairs with RecordingTypeIconCellRenderer.
                return (Callback) new PropertyValueFactory<WorkItem, T>(EWorklistTableColumnDefinitions.recordingType.getColumnId());
            default:
                return (Callback) new PropertyValueFactory<WorkItem, T>(definition.getColumnId());
        }
    }

    /**
     * Picks the cell factory for each column. Text-like IDs and names use the default cell
     * factory. Ethnicity, gender, pacemaker, recording type, priority and state use
     * TranslatedEnumRenderer. Height and weight use the regional unit settings, and start time and
     * birth date use the regional date and time formats.
     */
    public Callback<?, ?> createCellRenderer(IColumnDefinition definition) {
        if (definition instanceof EWorklistTableColumnDefinitions) {
            EWorklistTableColumnDefinitions eDefinition = (EWorklistTableColumnDefinitions) definition;

            switch (eDefinition) {
                case accountNumber:
                case alternatePatientId:
                case deviceId:
                case firstname:
                case lastname:
                case middlename:
                case orderId:
                case orderingProvider:
                case orderProtocol:
                case patientId:
                case socialSecurityNumber:
                case studyDescription:
                case studyId:
                case visitId:
                case location:
                case indication:
                case medicine:
                case diagnosis:
                    return TableColumn.DEFAULT_CELL_FACTORY;

                case ethnicity:
                case gender:
                case pacemaker:
                case recordingType:
                case priority:
                case state:
                    return new TranslatedEnumRenderer();
                case height:
                    return new HeightCellRenderer(SemaRegionalSettings.HEIGHT_UNIT);
                case weight:
                    return new WeightCellRenderer(SemaRegionalSettings.WEIGHT_UNIT);
                case icon:
                    return new RecordingTypeIconCellRenderer();
                case startTime:
                    return new DateTimeCellRenderer(false, SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
                case birthdate:
                    return new LocalDateCellRenderer(SemaRegionalSettings.DATE_FORMAT);
                default:
                    // All 29 enum constants have a case above, so this line is reached only if a
                    // constant is added without a renderer.
                    throw new IllegalStateException("Tablecolumn " + definition + " has no cell renderer!");
            }
        } else if (definition.getColumnId().equals("genericData1") || definition.getColumnId().equals("genericData2")
                || definition.getColumnId().equals("genericData3")) {
            // The three generic-data columns render with the default cell factory. Any other
            // non-enum definition falls through to the exception below.
            return TableColumn.DEFAULT_CELL_FACTORY;
        }

        throw new IllegalStateException("Tablecolumn " + definition + " has no cell renderer!");

    }
}
