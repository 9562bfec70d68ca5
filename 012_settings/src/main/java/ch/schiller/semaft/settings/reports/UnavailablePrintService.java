package ch.schiller.semaft.settings.reports;

public class UnavailablePrintService {
}
