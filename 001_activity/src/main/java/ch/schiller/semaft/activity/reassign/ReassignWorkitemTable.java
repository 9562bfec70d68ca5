/*
 * Shows work items in a configurable table whose columns come from the nested column enum, picking
 * a cell value factory and a renderer for each column. The constructor registers every enum
 * constant as a column definition under the stored work-item table layout. It then listens to the
 * item list so that the first row is selected after each change. The visit id and patient name
 * columns use their own factories, and every other column reads a bean property named after its
 * column id.
 */
package ch.schiller.semaft.activity.reassign;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.fx.components.cellrenderer.RecordingTypeIconCellRenderer;
import ch.schiller.fx.components.cellrenderer.TranslatedEnumRenderer;
import ch.schiller.fx.components.configurabletable.ConfigurableTable;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

public class ReassignWorkitemTable extends
      ConfigurableTable<WorkItem, ReassignWorkitemTable.EWorkitemTableColumns> {

   public ReassignWorkitemTable() {
      super(RecordingReassignTableSettings.WORKITEM_TABLE_LAYOUT);
      // All seven constants are passed, so every column is defined, and the stored layout decides
      // the order and sizing of those it shows.
      setColumnDefinitions(new HashSet<EWorkitemTableColumns>(Arrays.asList(EWorkitemTableColumns
            .values())));
      // The listener is added after the column setup, so it only reacts to later changes of the
      // item list.
      getItems().addListener(new SelectFirstWorkitemInTable());
      setId("ReassignWorkitemTable");
      getStyleClass().add("workitem-table");
   }

   @Override
   public <T> Callback<CellDataFeatures<WorkItem, T>, ObservableValue<T>> createCellValueFactory(
         EWorkitemTableColumns definition) {
      // Column ids are compared as strings rather than matching on the enum constant; only these
      // three columns get their own value factories.
      if (Objects.equals(definition.getColumnId(), EWorkitemTableColumns.visitId.getColumnId())) {
         return new WorkitemVisitIdCellFactory<>();
      }
      else if (Objects.equals(definition.getColumnId(),
            EWorkitemTableColumns.lastname.getColumnId())) {
         return new WorkitemPatientLastNameCellFactory<>();
      }
      else if (Objects.equals(definition.getColumnId(),
            EWorkitemTableColumns.firstname.getColumnId())) {
         return new WorkitemPatientFirstNameCellFactory<>();
      }
      // PropertyValueFactory looks up a property or getter on WorkItem by this name, e.g. deviceId
      // resolves to deviceIdProperty() or getDeviceId().
      return new PropertyValueFactory<WorkItem, T>(definition.getColumnId());
   }

   @Override
   public Callback<?, ?> createCellRenderer(EWorkitemTableColumns definition) {
      // Only the recording type and state columns get special renderers; all others use the
      // table's default cell factory.
      switch (definition) {
      case recordingType:
         return new RecordingTypeIconCellRenderer();
      case state:
         return new TranslatedEnumRenderer();
      default:
         return TableColumn.DEFAULT_CELL_FACTORY;
      }
   }

   public static enum EWorkitemTableColumns implements IColumnDefinition {
      recordingType,
      deviceId,
      orderId,
      visitId,
      lastname,
      firstname,
      state;

      @Override
      public String getColumnId() {
         return name();
      }

      public StringProperty displayNameProperty() {
         return new SimpleStringProperty(EnumTranslator.translate(this));
      }

      /**
       * Maps the three nested columns to dotted paths under visit; any other column falls back to
       * its constant name, e.g. orderId gives "orderId".
       */
      public String getEntityPath() {
         switch (this) {
         case visitId:
            return "visit.visitId";
         case lastname:
            return "visit.patient.lastname";
         case firstname:
            return "visit.patient.firstname";
         default:
            return name();
         }
      }
   }

   /**
    * Selects the first row whenever the item list changes and the table is not empty.
    */
   private class SelectFirstWorkitemInTable implements ListChangeListener<WorkItem> {

      @Override
      public void onChanged(Change<? extends WorkItem> c) {
         // An emptied list selects nothing here; any other change, even a removal, moves the
         // selection back to row 0.
         if (getItems().size() > 0) {
            getSelectionModel().clearAndSelect(0);
         }
      }
   }
}
