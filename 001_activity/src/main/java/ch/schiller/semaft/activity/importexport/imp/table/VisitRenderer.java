/*
 * Builds table cells that render a row's Visit as its start date followed by its id in
 * parentheses.
 */
package ch.schiller.semaft.activity.importexport.imp.table;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.semaft.activity.importexport.imp.ImportFile;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Simple {@link Callback} for formatting a {@link Visit} attribute on a {@link ImportFile}. Note
 * the resulting format will be <em>&lt;VisitDate&gt; (&lt;VisitId&gt;)</em>.
 */
class VisitRenderer<S extends ImportFile> implements
    Callback<TableColumn<S, Visit>, TableCell<S, Visit>> {

  private static final String EMPTY_VALUE = "--";

  @Override
  public TableCell<S, Visit> call(TableColumn<S, Visit> param) {
    return new TableCell<S, Visit>() {
      @Override
      protected void updateItem(Visit visit, boolean empty) {
        super.updateItem(visit, empty);
        if ((visit != null) && !empty) {
          // The formatter is read from the regional settings on every update, so a changed date
          // format shows on the next redraw.
          DateTimeFormatter dateFormat = SemaRegionalSettings.DATE_FORMAT.get().getFormatter();
          // The start time is moved into the system time zone before formatting; a null start time
          // becomes "--", so a visit with id "V1" and no start reads "-- (V1)".
          String visitDate = ((visit.getStartTime() == null) ? EMPTY_VALUE : dateFormat.format(
          visit.getStartTime().withZoneSameInstant(ZoneId.systemDefault())));
          String visitId = Strings.isBlank(visit.getVisitId()) ? EMPTY_VALUE : visit.getVisitId();
          setText(String.format("%s (%s)", visitDate, visitId));
        } else {
          setText(null);
        }
      }
    };
  }
}
