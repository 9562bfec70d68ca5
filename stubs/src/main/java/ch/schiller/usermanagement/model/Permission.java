package ch.schiller.usermanagement.model;

// Stand-in for the missing library type ch.schiller.usermanagement.model.Permission, written from its callers.
public class Permission {
}
