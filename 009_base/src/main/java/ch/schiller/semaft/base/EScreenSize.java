/*
 * Screen-size choices; fromString matches names exactly and case-sensitively, returning null
 * instead of throwing.
 */
package ch.schiller.semaft.base;

public enum EScreenSize
{
    Normal,
    Maximized,
    FullScreen;

    public static EScreenSize fromString(String string)
    {
        for (EScreenSize value : values())
        {
            if (value.name().equals(string))
            {
                return value;
            }
        }

        return null;
    }
}
