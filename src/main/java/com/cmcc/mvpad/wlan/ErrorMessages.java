/*
 * Holds one code, -2, that the wlan package uses for a network error.
 */
package com.cmcc.mvpad.wlan;

final class ErrorMessages {
	static final int NETWORK_ERROR = -2;
}
