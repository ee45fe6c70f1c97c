/*
 * Result of a licence check; starts invalid, status -1, type undefiend.
 */
package EvviRel;

import java.util.Date;

final class LicenceInfo {
    int status = -1;
    Date expiryDate;
    boolean valid = false;
    LicenceType licenceType;

    public LicenceInfo() {
        this.licenceType = LicenceType.undefiend;
    }
}
