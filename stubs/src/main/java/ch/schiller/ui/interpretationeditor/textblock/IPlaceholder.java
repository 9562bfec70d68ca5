package ch.schiller.ui.interpretationeditor.textblock;

// Replacement for the missing library type ch.schiller.ui.interpretationeditor.textblock.IPlaceholder, written from its
// callers. A value of the recording named in a template (e.g. the patient's age) and filled in when the template is
// used.
public interface IPlaceholder
{
    /**
     * @return the name written into the template
     */
    String getKey();

    default String getDisplayName()
    {
        return getKey();
    }

    /**
     * @return the token that stands for the placeholder in a text
     */
    default String getToken()
    {
        return "{" + getKey() + "}";
    }
}
