package ch.schiller.persistence.database.jpa.impl;

// Stand-in for the missing library type ch.schiller.persistence.database.jpa.impl.DatabaseDepartmentService, written from its callers.
public class DatabaseDepartmentService {
}
