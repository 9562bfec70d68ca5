/*
 * Wraps one recording as a row of the export table. Its type, start time, visit id, patient names
 * and patient id are copied into JavaFX properties once, at construction, and exposed read-only so
 * the table columns can look them up by name. The selection flag that drives the selected export
 * list is inherited from ImportExportFile.
 */
package ch.schiller.semaft.activity.importexport.exp;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.SimpleVisit;
import ch.schiller.semaft.activity.importexport.ImportExportFile;

import java.time.ZonedDateTime;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ExportFile extends ImportExportFile {

	private final SimpleRecording recording;

	private final ObjectProperty<ERecordingType> type = new SimpleObjectProperty<>();

	private final ObjectProperty<ZonedDateTime> startTime = new SimpleObjectProperty<>();

	private final StringProperty visitId = new SimpleStringProperty();

	private final StringProperty firstName = new SimpleStringProperty();

	private final StringProperty lastName = new SimpleStringProperty();

	private final StringProperty patientId = new SimpleStringProperty();
	
    public ExportFile(SimpleRecording recording) {
        super(false);

		// A null recording fails here with a NullPointerException before any property is set.
		this.recording = Objects.requireNonNull(recording);
		
		// Values are snapshots: no code here updates these properties if the recording changes
		// later.
		type.set(recording.getRecordingType());
		startTime.set(recording.getStartTime());
		
		// Visit and patient may both be absent. The properties that depend on them then stay null
		// instead of failing, e.g. a visit without a patient fills only visitId.
		final SimpleVisit visit = recording.getVisit();
		if (visit != null) {
			visitId.set(visit.getVisitId());

			final SimplePatient patient = visit.getPatient();
			
			if (patient != null) {
				firstName.set(patient.getFirstname());
				lastName.set(patient.getLastname());
				patientId.set(patient.getPatientId());
			}
		}
    }
    
 	public SimpleRecording getRecording() {
		return recording;
	}

	/**
	 * PropertyValueFactory finds these accessors by column id, e.g. the id "type" resolves to
	 * typeProperty(), so renaming a method breaks that column's lookup.
	 */
	public ReadOnlyObjectProperty<ERecordingType> typeProperty() {
		return type;
	}
	
	public ERecordingType getType() {
		return type.get();
	}

	public ReadOnlyObjectProperty<ZonedDateTime> startTimeProperty() {
		return startTime;
	}
	
	public ZonedDateTime getStartTime() {
		return startTime.get();
	}

	public ReadOnlyStringProperty visitIdProperty() {
		return visitId;
	}
	
	public String getVisitId() {
		return visitId.get();
	}

	public ReadOnlyStringProperty firstNameProperty() {
		return firstName;
	}
	
	public String getFirstName() {
		return firstName.get();
	}

	public ReadOnlyStringProperty lastNameProperty() {
		return lastName;
	}
	
	public String getLastName() {
		return lastName.get();
	}

	public ReadOnlyStringProperty patientIdProperty() {
		return patientId;
	}
	
	public String getPatientId() {
		return patientId.get();
	}
}
