package ch.schiller.usermanagement.model;

// Stand-in for the missing library type ch.schiller.usermanagement.model.EPrivilege, written from its callers.
public interface EPrivilege {
}
