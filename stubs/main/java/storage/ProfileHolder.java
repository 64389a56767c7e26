// Stand-in for a type of the payment SDK (SberDevices paylib, bundled by RuStore billing), which no registry serves.
package storage;

import model.Profile;

public class ProfileHolder {
    public Profile profile;
}
