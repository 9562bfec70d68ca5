package ch.schiller.reporting;

// Replacement for the missing library type ch.schiller.reporting.EPdfConformance, written from its callers.
// PDF/A conformance level of written PDFs; NONE writes plain PDF.
public enum EPdfConformance
{
    NONE,
    PDF_A_1B,
    PDF_A_2B,
    PDF_A_3B
}
