package ch.schiller.services.log;

// Stand-in for the missing library type ch.schiller.services.log.ErrorLogReaderService, written from its callers.
public class ErrorLogReaderService {
}
