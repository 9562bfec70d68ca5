package ch.schiller.license.model;

// Stand-in for the missing library type ch.schiller.license.model.EOption, written from its callers.
public enum EOption {
}
