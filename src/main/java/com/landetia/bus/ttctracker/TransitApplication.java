package com.landetia.bus.ttctracker;

import android.app.Application;

/**
 * App state that the screens set and read: the agency whose feed is shown, its title, the ad key
 * and the name of the favorites file.
 */
public class TransitApplication extends Application {

    private static TransitApplication app = null;

    private String agency;
    private String agencyTitle;
    private String amazonAdunitId;

    private TransitApplication() {}

    public static TransitApplication getApplication() {
        if (app == null) app = new TransitApplication();
        return app;
    }

    // favorites are stored in this SharedPreferences file
    public static String getPreferenceFileName() {
        return "favorites";
    }

    public String getAgency() { return agency; }

    public void setAgency(String agency) { this.agency = agency; }

    public String getAgencyTitle() { return agencyTitle; }

    public void setAgencyTitle(String agencyTitle) { this.agencyTitle = agencyTitle; }

    public String getAmazonAdunitId() { return amazonAdunitId; }

    public void setAmazonAdunitId(String amazonAdunitId) { this.amazonAdunitId = amazonAdunitId; }
}
