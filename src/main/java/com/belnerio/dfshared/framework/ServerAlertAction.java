/*
 * Button actions; only VIEW acts, opening the extra as a URI.
 */
package com.belnerio.dfshared.framework;

public enum ServerAlertAction {
	CANCEL,
	CUSTOM,
	VIEW
}
