/*
 * Implements PrintService for a printer known only by its name: every query reports nothing
 * supported, and creating a job throws. Equality, hash and toString all go by the name, so two
 * instances with the same name behave alike in sets, in maps and in lists that display toString.
 */
package ch.schiller.semaft.settings.reports;

import java.util.Objects;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintServiceAttributeListener;

/**
 * A configured printer that is not installed here: it keeps its name selectable but supports no
 * flavor and creates no print job.
 */
public class UnavailablePrintService implements PrintService {

    /**
     * May be null; equals and hashCode handle that case.
     */
    private final String name;

    public UnavailablePrintService(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DocPrintJob createPrintJob() {
        // Fails at once with the printer's name in the message, so printing to this service ends
        // in an exception instead of a job.
        throw new IllegalStateException("Printer not available: " + name);
    }

    /**
     * Listeners are ignored because nothing about this service ever changes.
     */
    @Override
    public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    @Override
    public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    @Override
    public PrintServiceAttributeSet getAttributes() {
        // Returns a new empty set on each call, so changes a caller makes to it are not kept.
        return new HashPrintServiceAttributeSet();
    }

    @Override
    public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
        return null;
    }

    @Override
    public DocFlavor[] getSupportedDocFlavors() {
        // An empty array; together with isDocFlavorSupported returning false, it tells callers
        // that no document can be printed here.
        return new DocFlavor[0];
    }

    @Override
    public boolean isDocFlavorSupported(DocFlavor flavor) {
        return false;
    }

    @Override
    public Class<?>[] getSupportedAttributeCategories() {
        return new Class<?>[0];
    }

    @Override
    public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
        return false;
    }

    @Override
    public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
        return null;
    }

    @Override
    public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor,
            AttributeSet attributes) {
        return null;
    }

    @Override
    public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
        return false;
    }

    @Override
    public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
        // Returns the set it was given, reporting every requested attribute as unsupported.
        return attributes;
    }

    @Override
    public ServiceUIFactory getServiceUIFactory() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Instances are equal by name alone, including when both names are null, which matches
        // hashCode.
        return obj instanceof UnavailablePrintService && Objects.equals(name, ((UnavailablePrintService) obj).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        // The name is what lists and choosers display when they render objects through toString.
        return name;
    }
}
