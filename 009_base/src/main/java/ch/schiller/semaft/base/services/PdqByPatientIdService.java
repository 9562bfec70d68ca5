/*
 * Runs a patient demographics query by patient id on a JavaFX worker thread. createTask copies the
 * current id from the inherited property into a fresh task. The task's call fetches the patient
 * through the located PDQ service, wraps it in an Optional and logs how long the query took.
 */
package ch.schiller.semaft.base.services;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.persistence.spi.IPdqService;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.services.pdq.AbstractPdqByPatientIdService;
import ch.schiller.services.pdq.EPDQMode;

import java.util.Optional;

import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PdqByPatientIdService extends AbstractPdqByPatientIdService {

    @Override
    protected Task<Optional<Patient>> createTask() {
        // The id is read once here, so changing the property afterwards does not affect a task
        // that has already been created.
        return new PdqByPatientIdTask(patientIdProperty().get());
    }

    private static final class PdqByPatientIdTask extends Task<Optional<Patient>> {
        private static final Logger LOG = LoggerFactory.getLogger(PdqByPatientIdTask.class);
        private final String patientId;

        public PdqByPatientIdTask(final String patientId) {
            updateTitle(I18N.translate(PdqByPatientIdTask.class, "PdqByPatientIdTask.Title"));
            this.patientId = patientId;
        }

        @Override
        protected Optional<Patient> call() throws Exception {
            updateMessage(EnumTranslator.translate(EPDQMode.PDQByPatientId));
            LOG.info("PDQ by patient id '{}'", patientId);
            final long start = System.currentTimeMillis();

            final IPdqService pdqService = SemaFTServiceLocator.getService(IPdqService.class);
            // A null reply from the service becomes an empty Optional, so callers see no match
            // instead of a failed task.
            final Optional<Patient> result = Optional.ofNullable(pdqService.executePDQByPatientID(patientId));
            LOG.debug("PDQ by patient id took {} ms", System.currentTimeMillis() - start);
            return result;
        }
    }
}
