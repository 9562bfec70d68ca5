package ch.schiller.usermanagement.model;

// Stand-in for the missing library type ch.schiller.usermanagement.model.EUserState, written from its callers.
public enum EUserState {
}
