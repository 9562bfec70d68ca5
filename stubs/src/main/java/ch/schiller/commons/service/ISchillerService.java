package ch.schiller.commons.service;

// Stand-in for the missing library type ch.schiller.commons.service.ISchillerService, written from its callers.
public interface ISchillerService {
}
