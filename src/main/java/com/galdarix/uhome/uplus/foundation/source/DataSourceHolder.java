/*
 * Holds one user, one family and one device data source in mutable fields set through setters.
 * Nothing is checked or created here, so each getter returns null until its setter has been
 * called.
 */
package com.galdarix.uhome.uplus.foundation.source;

/**
 * The data sources chosen for an environment.
 */
public class DataSourceHolder {
    /**
     * Replacing a source through its setter changes what every later call of the matching getter
     * returns.
     */
    private UserDataSource userDataSource;
    private FamilyDataSource familyDataSource;
    private DeviceDataSource deviceDataSource;

    public UserDataSource getUserDataSource() {
        return userDataSource;
    }

    public void setUserDataSource(UserDataSource userDataSource) {
        this.userDataSource = userDataSource;
    }

    public FamilyDataSource getFamilyDataSource() {
        return familyDataSource;
    }

    public void setFamilyDataSource(FamilyDataSource familyDataSource) {
        this.familyDataSource = familyDataSource;
    }

    public DeviceDataSource getDeviceDataSource() {
        return deviceDataSource;
    }

    public void setDeviceDataSource(DeviceDataSource deviceDataSource) {
        this.deviceDataSource = deviceDataSource;
    }
}
