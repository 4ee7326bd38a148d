/*
 * Keeps one Application in a static field for the speech classes; it stays null until
 * setApplication is called.
 */
package app.speech;

import android.app.Application;

public class AppContextHolder {
    private static Application application= null;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
