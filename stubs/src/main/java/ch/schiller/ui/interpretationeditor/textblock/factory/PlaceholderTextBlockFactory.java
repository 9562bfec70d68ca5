package ch.schiller.ui.interpretationeditor.textblock.factory;

// Stand-in for the missing library type ch.schiller.ui.interpretationeditor.textblock.factory.PlaceholderTextBlockFactory, written from its callers.
public class PlaceholderTextBlockFactory {
}
