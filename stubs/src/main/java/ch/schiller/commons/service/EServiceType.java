package ch.schiller.commons.service;

// Stand-in for the missing library type ch.schiller.commons.service.EServiceType, written from its callers.
public enum EServiceType {
}
