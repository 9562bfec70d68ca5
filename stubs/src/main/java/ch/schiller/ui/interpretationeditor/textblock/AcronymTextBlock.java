package ch.schiller.ui.interpretationeditor.textblock;

// Stand-in for the missing library type ch.schiller.ui.interpretationeditor.textblock.AcronymTextBlock, written from its callers.
public class AcronymTextBlock {
}
