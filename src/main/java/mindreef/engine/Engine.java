package mindreef.engine;

import mindreef.util.TideLK;

/**
 * The monitor engine, as far as the UI pages reach it.
 */
public class Engine {

    /**
     * Created when the class loads, so every caller shares this one engine and its licence key.
     */
    private static Engine engine = new Engine();

    private TideLK licenseKey = new TideLK();

    public static Engine getEngine() {
        return engine;
    }

    /** the installation's licence key */
    public TideLK getLicenseKey() {
        return licenseKey;
    }
}
