/*
 * Runs a patient query through the located patient service, which is obtained without a service
 * type, and returns the lightweight SimplePatient rows as the task's result.
 */
package ch.schiller.semaft.activity.patient.searchpatient.search;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.ui.search.QuerySearchTask;

import java.util.Collection;

public final class PatientSearchTask extends QuerySearchTask<Patient, SimplePatient> {


	public PatientSearchTask(Query<Patient> query) {
		super(query);
	}

	@Override
	protected Collection<SimplePatient> getData(Query<Patient> query) {
		return SemaFTServiceLocator.getService(IPatientService.class).getSimplePatientList(query);
	}
}
