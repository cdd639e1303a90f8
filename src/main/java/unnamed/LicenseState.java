/*
 * The three outcomes of a license check: licensed, not licensed or retry.
 */
package unnamed;

public enum LicenseState{LICENSED,NOT_LICENSED,RETRY;}
