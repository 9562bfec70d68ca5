/*
 * Builds table cells that render the patient of a row's Visit as id, last name and first name
 * separated by spaces.
 */
package ch.schiller.semaft.activity.importexport.imp.table;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.semaft.activity.importexport.imp.ImportFile;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Simple {@link Callback} for formatting the {@link Patient} attribute of a {@link Visit}.
 * Consequently, the resulting format will be <em>&lt;Patient-Id&gt; &lt;Lastname&gt;
 * &lt;Firstname&gt;</em>.
 */
class PatientRenderer<S extends ImportFile> implements
    Callback<TableColumn<S, Visit>, TableCell<S, Visit>> {

  private static final String EMPTY_VALUE = "--";

  @Override
  public TableCell<S, Visit> call(TableColumn<S, Visit> param) {

    return new TableCell<S, Visit>() {
      @Override
      protected void updateItem(Visit visit, boolean empty) {
        // Calling super first keeps the cell's empty and item state in step; reused cells rely on
        // the else branch to clear old text.
        super.updateItem(visit, empty);
        if ((visit != null) && (visit.getPatient() != null) && !empty) {
          var patient = visit.getPatient();
          // Each blank part becomes "--": id "42", last name "X" and a blank first name give "42 X
          // --".
          var pid = Strings.isBlank(patient.getPatientId()) ? EMPTY_VALUE : patient.getPatientId();
          var lname = Strings.isBlank(patient.getLastname()) ? EMPTY_VALUE : patient.getLastname();
          var fname = Strings.isBlank(patient.getFirstname()) ? EMPTY_VALUE : patient.getFirstname();
          setText(pid + ' ' + lname + ' ' + fname);
        } else {
          // Empty cells, a null visit and a visit without a patient all show no text.
          setText(null);
        }
      }
    };
  }
}
