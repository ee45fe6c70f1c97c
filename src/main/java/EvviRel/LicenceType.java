/*
 * Licence tiers; undefiend is the value before any check runs.
 */
package EvviRel;

enum LicenceType {
    undefiend,
    free,
    demo,
    small,
    pro,
    expert;

    private LicenceType() {
    }
}
