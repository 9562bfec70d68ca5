/*
 * A configurable table of SimpleRecording rows whose columns are described by IColumnDefinition
 * values. The constructor passes the layout setting to the superclass and sets up first-item
 * selection, the row factory, and the Enter and Delete key actions. For each column,
 * createCellValueFactory picks how a value is read from a row and createCellRenderer picks how
 * that value is drawn. Enum columns map to dedicated value factories, or else to a
 * PropertyValueFactory on the column id. Non-enum definitions are read by property name, and only
 * the three generic data ids get a renderer.
 */
package ch.schiller.semaft.activity.recording.table;

import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.fx.components.SelectFirstItemInTableListener;
import ch.schiller.fx.components.cellrenderer.AgeCellRenderer;
import ch.schiller.fx.components.cellrenderer.BooleanCellRenderer;
import ch.schiller.fx.components.cellrenderer.DateTimeCellRenderer;
import ch.schiller.fx.components.cellrenderer.DurationCellRenderer;
import ch.schiller.fx.components.cellrenderer.HeightCellRenderer;
import ch.schiller.fx.components.cellrenderer.LocalDateCellRenderer;
import ch.schiller.fx.components.cellrenderer.LockCellRenderer;
import ch.schiller.fx.components.cellrenderer.ProgressCellRenderer;
import ch.schiller.fx.components.cellrenderer.RecordingTypeIconCellRenderer;
import ch.schiller.fx.components.cellrenderer.ResponsiblePersonDepartmentCellRenderer;
import ch.schiller.fx.components.cellrenderer.ResponsiblePersonInstituteCellRenderer;
import ch.schiller.fx.components.cellrenderer.ResponsiblePersonNameCellRenderer;
import ch.schiller.fx.components.cellrenderer.TranslatedEnumRenderer;
import ch.schiller.fx.components.cellrenderer.WeightCellRenderer;
import ch.schiller.fx.components.configurabletable.ConfigurableTable;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.semaft.activity.patient.table.AcquiringTechnicianValueFactory;
import ch.schiller.semaft.activity.patient.table.AttendingPhysicianValueFactory;
import ch.schiller.semaft.activity.patient.table.ConsultingPhysicianValueFactory;
import ch.schiller.semaft.activity.patient.table.EmergencyValueFactory;
import ch.schiller.semaft.activity.patient.table.ReferringPhysicianValueFactory;
import ch.schiller.semaft.activity.patient.table.ValidatedByValueFactory;
import ch.schiller.semaft.activity.patient.table.ValidatedValueFactory;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.services.settings.SettingsPropertyBase;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.util.Callback;

import org.controlsfx.control.action.Action;

/**
 * The {@link ConfigurableTable} based {@link TableView} used to display {@link SimpleRecording recordings} or any extending class.
 */
public final class RecordingTable extends ConfigurableTable<SimpleRecording, IColumnDefinition> {

  /**
   * Creates a new {@link RecordingTable} with the given {@link Action actions} and {@link TableConfig configuration-setting}.
   *
   * @param analyzeAction The {@link Action analyze-action}
   * @param deleteAction The {@link Action delete-action}
   * @param setting The {@link TableConfig configuration-setting}
   */
  public RecordingTable(Action analyzeAction, Action deleteAction, SettingsPropertyBase<TableConfig> setting) {
    super(setting);

    setId("RecordingTable");
    getStyleClass().add("recording-table");

    // register() is called on a new instance that this table does not store.
    new SelectFirstItemInTableListener<>(this).register();

    // Every row is built with the same analyze action that the Enter key runs.
    setRowFactory(tableView -> new RecordingTableRow(analyzeAction));

    // Enter runs the analyze action and Delete runs the delete action, both passed to the
    // constructor.
    installKeyAction(KeyCode.ENTER, analyzeAction);
    installKeyAction(KeyCode.DELETE, deleteAction);

    // Only columns reported as visible clear the backing items, so hiding a column leaves the
    // current rows in place.
    addColumnListener(column -> {
      if (column.isVisible())
        getBackingItems().clear();
    });
  }

  @SuppressWarnings("unchecked")
  public <T> Callback<TableColumn.CellDataFeatures<SimpleRecording, T>, ObservableValue<T>> createCellValueFactory(IColumnDefinition definition) {
    // Definitions outside the enum read the row property named by their id; for example, a
    // genericData1 column reads the row's genericData1 property.
    if (!(definition instanceof ERecordingTableColumnDefinitions)) return new PropertyValueFactory<>(definition.getColumnId());
    ERecordingTableColumnDefinitions eDefinition = (ERecordingTableColumnDefinitions) definition;
    switch (eDefinition) {
      case patientId:
      case lastname:
      case firstname:
      case birthdate:
        // PatientValueFactory supports exactly these four definitions and throws for any other.
        return new PatientValueFactory<>((ERecordingTableColumnDefinitions) definition);
      case visitId:
      case location:
      case interventionId:
        // The three visit-related columns share one factory type, each instance built with its own
        // definition.
        return new VisitValueFactory<>((ERecordingTableColumnDefinitions) definition);
      case validated:
        return new ValidatedValueFactory<>();
      case validatedBy:
        return new ValidatedByValueFactory<>();
      case emergency:
        return new EmergencyValueFactory<>();
      case attendingPhysician:
        return new AttendingPhysicianValueFactory<>();
      case referringPhysician:
        return new ReferringPhysicianValueFactory<>();
      case consultingPhysician:
        return new ConsultingPhysicianValueFactory<>();
      case acquiringTechnician:
      case acquiringDepartment:
      case acquiringInstitute:
        // All three acquiring columns get the same value factory without a definition argument, so
        // only their renderers tell them apart.
        return new AcquiringTechnicianValueFactory<>();
      case icon:
        // icon shows the recordingType value, which RecordingTypeIconCellRenderer draws.
        return new PropertyValueFactory<>(ERecordingTableColumnDefinitions.recordingType.getColumnId());
      case durationIntervention:
      case durationAedAnalysis:
      case numberOfAedAnalyses:
      case numberOfAdvisedShocks:
      case numberOfDeliveredShocks:
      case numberOfInterruptedAnalyses:
      case overallChestCompressionTime:
      case ratioChestCompressionTime:
      case overallHandsOffTime:
      case ratioHandsOffTime:
        // The ten rescue measurement columns share one factory type, and each instance is given
        // its definition.
        return new RescueMeasurementValueFactory<>((ERecordingTableColumnDefinitions) definition);
      default:
        // Remaining constants such as startTime or deviceId read the row property with the same
        // name as the constant.
        return new PropertyValueFactory<>(definition.getColumnId());
    }
  }

  /**
   * Returns the cell factory for a column. The wildcard return type lets renderers for different
   * cell types share this one method.
   */
  public Callback<?, ?> createCellRenderer(IColumnDefinition definition) {
    if (definition instanceof ERecordingTableColumnDefinitions) {
      ERecordingTableColumnDefinitions eDefinition = (ERecordingTableColumnDefinitions) definition;
      switch (eDefinition) {
        case patientId:
        case lastname:
        case firstname:
        case visitId:
        case location:
        case interventionId:
        case numberOfAedAnalyses:
        case numberOfAdvisedShocks:
        case numberOfDeliveredShocks:
        case numberOfInterruptedAnalyses:
        case deviceId:
        case deviceModel:
        case deviceVersion:
        case deviceSerialNr:
        case room:
        case externalRecordingId:
        case internalRecordingId:
        case jobId:
        case orderId:
        case orderProtocol:
        case studyId:
        case studyDescription:
        case orderingProvider:
        case relatedDepartment:
        case relatedInstitute:
          // These columns show their value through the standard JavaFX cell factory, with no
          // formatting of their own.
          return TableColumn.DEFAULT_CELL_FACTORY;
        case birthdate:
          // Birthdate uses the regional date format only, while start and end time below also use
          // the regional time format.
          return new LocalDateCellRenderer(SemaRegionalSettings.DATE_FORMAT);
        case validated:
        case emergency:
          return new BooleanCellRenderer();
        case validatedBy:
        case attendingPhysician:
        case referringPhysician:
        case consultingPhysician:
        case acquiringTechnician:
          return new ResponsiblePersonNameCellRenderer();
        case acquiringDepartment:
          return new ResponsiblePersonDepartmentCellRenderer();
        case acquiringInstitute:
          return new ResponsiblePersonInstituteCellRenderer();
        case icon:
          return new RecordingTypeIconCellRenderer();
        case durationIntervention:
        case durationAedAnalysis:
        case overallChestCompressionTime:
        case overallHandsOffTime:
          return new DurationCellRenderer();
        case ratioChestCompressionTime:
          // The two ratio columns share ProgressCellRenderer and differ only in the string passed
          // to it.
          return new ProgressCellRenderer("compression");
        case ratioHandsOffTime:
          return new ProgressCellRenderer("no-compression");
        case recordingType:
        case consciousness:
        case category:
        case recordingState:
        case leadConfiguration:
          return new TranslatedEnumRenderer();
        case height:
          return new HeightCellRenderer(SemaRegionalSettings.HEIGHT_UNIT);
        case weight:
          return new WeightCellRenderer(SemaRegionalSettings.WEIGHT_UNIT);
        case startTime:
        case endTime:
          return new DateTimeCellRenderer(true, SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
        case age:
          return new AgeCellRenderer();
        case lock:
          return new LockCellRenderer();
        default:
          // Every constant is listed above, so this branch is reached only if a constant is added
          // without a renderer.
          throw new IllegalStateException("Tablecolumn " + definition + " has no cell renderer!");
      }
    } else {
      // Non-enum ids are accepted only when they exactly match genericData1, genericData2 or
      // genericData3, the ids used in the default layout.
      if (definition.getColumnId().equals("genericData1") ||
          definition.getColumnId().equals("genericData2") ||
          definition.getColumnId().equals("genericData3"))
        return TableColumn.DEFAULT_CELL_FACTORY;
      throw new IllegalStateException("Tablecolumn " + definition + " has no cell renderer!");
    }
  }
}
