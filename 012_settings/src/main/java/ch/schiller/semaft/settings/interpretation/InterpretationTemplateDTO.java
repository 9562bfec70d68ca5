package ch.schiller.semaft.settings.interpretation;

public class InterpretationTemplateDTO {
}
