/*
 * Runs a patient demographics query by visit id on a JavaFX worker thread. createTask copies the
 * visit id property into a new task. The task's call asks the located PDQ service for the visit,
 * wraps the reply in an Optional and logs how long it took.
 */
package ch.schiller.semaft.base.services;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.IPdqService;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.services.pdq.AbstractPdqByVisitIdService;
import ch.schiller.services.pdq.EPDQMode;

import java.util.Optional;

import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PdqByVisitIdService extends AbstractPdqByVisitIdService {

    @Override
    protected Task<Optional<Visit>> createTask() {
        // Reading the property here fixes the id for this run; later changes only apply to the
        // next task.
        return new PdqByVisitIdTask(visitIdProperty().get());
    }

    private static final class PdqByVisitIdTask extends Task<Optional<Visit>> {
        private static final Logger LOG = LoggerFactory.getLogger(PdqByVisitIdTask.class);
        private final String visitId;

        public PdqByVisitIdTask(final String visitId) {
            updateTitle(I18N.translate(PdqByVisitIdTask.class, "PdqByVisitIdTask.Title"));
            this.visitId = visitId;
        }

        @Override
        protected Optional<Visit> call() throws Exception {
            updateMessage(EnumTranslator.translate(EPDQMode.PDQByVisitId));
            LOG.info("PDQ by visit id '{}'", visitId);
            final long start = System.currentTimeMillis();

            final IPdqService pdqService = SemaFTServiceLocator.getService(IPdqService.class);
            // A null visit yields an empty Optional, so callers see no match instead of a failure.
            final Optional<Visit> result = Optional.ofNullable(pdqService.executePDQByVisitID(visitId));
            LOG.debug("PDQ by visit id took {} ms", System.currentTimeMillis() - start);
            return result;
        }
    }
}
