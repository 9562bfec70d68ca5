/*
 * Defines the recording table's columns. Each constant supplies its own name as the column id, a
 * translated display name, header visibility, sortability and a dotted property path into the
 * recording entity. icon is the only column that hides its header and the only one that cannot be
 * sorted. The path is null for icon and the rescue measurement columns, while other columns point
 * into the visit, the patient, a person's name or the recording itself.
 */
package ch.schiller.semaft.activity.recording.table;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Column definitions for the recording table.
 */
public enum ERecordingTableColumnDefinitions implements IColumnDefinition {
  /**
   * icon is the only constant built with showHeader false; every other constant goes through the
   * no-argument constructor, which delegates with true.
   */
  icon(false),
  recordingType,
  leadConfiguration,
  startTime,
  endTime,
  visitId,
  lastname,
  firstname,
  birthdate,
  patientId,
  deviceId,
  deviceModel,
  deviceVersion,
  deviceSerialNr,
  room,
  validated,
  validatedBy,
  lock,
  emergency,
  externalRecordingId,
  internalRecordingId,
  jobId,
  orderId,
  orderProtocol,
  studyId,
  studyDescription,
  recordingState,
  location,
  category,
  height,
  weight,
  age,
  orderingProvider,
  attendingPhysician,
  referringPhysician,
  consultingPhysician,
  acquiringTechnician,
  acquiringDepartment,
  acquiringInstitute,
  relatedDepartment,
  interventionId,
  relatedInstitute,
  consciousness,
  durationIntervention,
  durationAedAnalysis,
  numberOfAedAnalyses,
  numberOfAdvisedShocks,
  numberOfDeliveredShocks,
  numberOfInterruptedAnalyses,
  overallChestCompressionTime,
  ratioChestCompressionTime,
  overallHandsOffTime,
  ratioHandsOffTime,
  ;

  private final boolean showHeader;

  ERecordingTableColumnDefinitions() {
    this(true);
  }

  ERecordingTableColumnDefinitions(boolean showHeader) {
    this.showHeader = showHeader;
  }

  @Override public String getColumnId() {
    return name();
  }

  /**
   * Each call makes a new property that holds the translation taken at call time, so it does not
   * follow the enum's translation if that changes later.
   */
  public StringProperty displayNameProperty() {
    return new SimpleStringProperty(EnumTranslator.translate(this));
  }

  public boolean showHeaderName() {
    return showHeader;
  }

  public boolean isSortable() {
    return this != icon;
  }

  /**
   * Paths are dot-separated. For example, lastname yields visit.patient.lastname,
   * acquiringDepartment yields acquiringTechnician.department, and interventionId reuses the
   * visitId name to give visit.visitId. Unlisted constants such as startTime fall through to their
   * own name.
   */
  public String getEntityPath() {
    switch (this) {
      case icon:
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
        // These columns have no entity path, so callers must handle a null result.
        return null;
      case visitId:
      case location:
        return "visit" + "." + name();
      case lastname:
      case firstname:
      case patientId:
      case birthdate:
        return "visit.patient" + "." + name();
      case attendingPhysician:
        return "visit" + "." + name() + "." + "name";
      case referringPhysician:
        return "visit" + "." + name() + "." + "name";
      case consultingPhysician:
        return "visit" + "." + name() + "." + "name";
      case acquiringTechnician:
        return name() + "." + "name";
      case acquiringDepartment:
        return acquiringTechnician.name() + "." + "department";
      case acquiringInstitute:
        return acquiringTechnician.name() + "." + "institute";
      // validated points at the same recordingState property as the recordingState column.
      case validated:
        return "recordingState";
      case validatedBy:
        return name() + "." + "name";
      case interventionId:
        return "visit" + "." + ERecordingTableColumnDefinitions.visitId.name();
      default:
        return name();
    }
  }
}
