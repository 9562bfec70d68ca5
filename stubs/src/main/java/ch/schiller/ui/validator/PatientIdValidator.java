package ch.schiller.ui.validator;

// Stand-in for the missing library type ch.schiller.ui.validator.PatientIdValidator, written from its callers.
public class PatientIdValidator {
}
