/*
 * Address kind codes 1, 2, 3, matching AddressHelper's constants.
 */
package app.priradex.common;

public interface AddressKind {
	int BILLING = 1;
	int DELIVERY = 2;
	int AGENT = 3;

}
