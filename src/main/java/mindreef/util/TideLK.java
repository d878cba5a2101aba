package mindreef.util;

import java.util.Date;

/**
 * The installation's licence key.
 * No licence key ships with this program and none is made: it runs unlicensed,
 * so no licensed feature is on and there is no expiry date.
 */
public class TideLK {

    /**
     * Every feature check is fixed to false. The toolbar test expects the user and svc views to
     * fall back to the message view.
     */
    public boolean hasProFeatures() {
        return false;
    }

    public boolean hasMultiuserFeatures() {
        return false;
    }

    public boolean hasPersistence() {
        return false;
    }

    /** the evaluation key's expiry date, null without one */
    public Date getExpiration() {
        return null;
    }
}
