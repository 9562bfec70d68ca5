package ch.schiller.persistence.semaserver.rest;

// Stand-in for the missing library type ch.schiller.persistence.semaserver.rest.UserManagementRestService, written from its callers.
public class UserManagementRestService {
}
