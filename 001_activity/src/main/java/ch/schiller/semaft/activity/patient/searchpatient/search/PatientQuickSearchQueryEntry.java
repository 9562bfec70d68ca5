/*
 * Describes the patient quick search: which patient fields the typed text is matched against, and
 * which fields each result row loads. buildQuery extends the base query with the configured result
 * limit and a field list taken from the table's visible columns plus a fixed default set.
 * createSearchTask wraps that query in a PatientSearchTask.
 */
package ch.schiller.semaft.activity.patient.searchpatient.search;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.semaft.activity.QuickSearchQueryEntry;
import ch.schiller.semaft.settings.search.EPatientActivitySearchs;
import ch.schiller.semaft.settings.search.SearchLimitSettings;
import ch.schiller.services.settings.SettingsPropertyBase;
import ch.schiller.ui.search.QuerySearchTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class PatientQuickSearchQueryEntry extends QuickSearchQueryEntry<Patient, SimplePatient> {

	/**
	 * These fields are always loaded, whatever columns the table shows, so the base patient data
	 * is present in each result.
	 */
	private final static Collection<String> DEFAULT_PATIENT_FIELDS = Collections.unmodifiableCollection(Arrays.asList(
			"id", "patientId", "lastname", "firstname", "gender", "ethnicity", "birthdate", "height", "weight"
	));
	private final SettingsPropertyBase<TableConfig> setting;

	public PatientQuickSearchQueryEntry(String description, SettingsPropertyBase<TableConfig> setting) {
		// The search text is matched on patient id, visit id through the visits association, last
		// name, first name and birth date.
		super(EPatientActivitySearchs.QuickSearch, Patient.class,
				new Field<>(null, Patient.class, "patientId"),
				new Field<>("visits", Visit.class, "visitId"),
				new Field<>(null, Patient.class, "lastname"),
				new Field<>(null, Patient.class, "firstname"),
				new Field<>(null, Patient.class, "birthdate"),
				description);
		this.setting = setting;
	}

	@Override
	public QuerySearchTask<Patient, SimplePatient> createSearchTask() {
		return new PatientSearchTask(buildQuery());
	}

	@Override
	public Query<Patient> buildQuery() {
		final Query<Patient> query = super.buildQuery();
		// The result limit is read from the settings each time a query is built, so a changed
		// limit applies to the next search.
		query.setMaxResults(SearchLimitSettings.SEARCH_LIMIT.get());
		query.setResultFields(getResultFields());
		return query;
	}

	private List<Field<?>> getResultFields() {
		// Visible column ids are collected into a HashSet, so an id that is also a default field
		// is requested only once; the order of the field list is not fixed.
		final Set<String> fields = setting.get().getElements().stream().filter(ColumnConfig::isVisible)
				.map(ColumnConfig::getColumnId)
				.collect(Collectors.toCollection(HashSet::new));
		fields.addAll(DEFAULT_PATIENT_FIELDS);
		return fields.stream().map(s -> new Field<>(null, Patient.class, s)).collect(Collectors.toCollection(ArrayList::new));
	}

	@Override
	public void setPatientIdText(String text) {
		super.setPatientIdText(text);
	}
}
