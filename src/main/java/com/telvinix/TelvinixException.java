/*
 * Checked exception that TelvinixWrapper's init and load may throw.
 */
package com.telvinix;

public class TelvinixException extends Exception {
	private static final long serialVersionUID = 1L;
}
