package app.compat;

public class EnumNames
{
    /**
     * True when the upper-cased name is a constant of the enum.
     */
    public static boolean isValid(String name, Class<? extends Enum> type)
    {
        if (name == null)
            return false;
        for (Enum constant : type.getEnumConstants())
        {
            // Only the input is upper-cased, so "stone" matches STONE.
            if (constant.name().equals(name.toUpperCase()))
                return true;
        }
        return false;
    }
}
