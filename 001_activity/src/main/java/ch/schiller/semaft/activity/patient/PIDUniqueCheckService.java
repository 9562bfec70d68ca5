/*
 * Checks in the background whether a patient ID is unique and returns the ID paired with the
 * result, so callers can tell which ID an answer belongs to. createTask copies the current pid
 * when a run starts, so changing pidProperty afterwards affects only the next run.
 */
package ch.schiller.semaft.activity.patient;

import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.semaft.base.SemaFTServiceLocator;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.util.Pair;

public class PIDUniqueCheckService extends Service<Pair<String, Boolean>> {

    private final StringProperty pid = new SimpleStringProperty();

    @Override
    protected Task<Pair<String, Boolean>> createTask() {
        return new PIDUniqueCheckTask(pid.get());
    }

    public StringProperty pidProperty() {
        return pid;
    }

    private static class PIDUniqueCheckTask extends Task<Pair<String, Boolean>> {

        private final String pid;

        public PIDUniqueCheckTask(String pid) {
            this.pid = pid;
        }

        @Override
        protected Pair<String, Boolean> call() throws Exception {
            // A null ID counts as unique, and the patient service is not asked.
            boolean unique = pid == null ? true : SemaFTServiceLocator.getService(IPatientService.class).isPatientIdUnique(pid);
            return new Pair<>(pid, unique);
        }

    }

}
