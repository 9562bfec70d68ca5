package ch.schiller.persistence.database.jpa.impl;

// Stand-in for the missing library type ch.schiller.persistence.database.jpa.impl.DatabaseMedicationService, written from its callers.
public class DatabaseMedicationService {
}
