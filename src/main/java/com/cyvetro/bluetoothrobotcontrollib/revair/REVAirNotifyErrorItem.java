/*
 * Holds one reported error kind together with a double timestamp whose unit this class does not
 * fix.
 */
package com.cyvetro.bluetoothrobotcontrollib.revair;

public class REVAirNotifyErrorItem {
    public double timestamp;
    public kRevAirNotifyError error;

    public enum kRevAirNotifyError {
        kRevAirCrash,
        kRevAirStall,
        kRevAirBeaconTimeout,
        kRevAirBLETimeout,
        kRevAirSonarTimeout,
        kRevAirSonarStep
    }

}
