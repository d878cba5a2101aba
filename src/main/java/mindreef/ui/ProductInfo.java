package mindreef.ui;

/**
 * Name and version of the product, as the pages show them.
 */
public class ProductInfo {

    /**
     * The toolbar test expects titles such as Tide - WSDL View, so changing this name changes what
     * it checks.
     */
    public static String getFullName() {
        return "Tide";
    }

    public static String getVersionString() {
        return "1.0";
    }
}
