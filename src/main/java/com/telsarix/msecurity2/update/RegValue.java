/*
 * Formal-state codes for RegData, which RegMakeQuery sends and uses to pick extra query fields.
 */
package com.telsarix.msecurity2.update;

public class RegValue {
	public static final int AUTH_STATE_LICENSE = 0;
	public static final int AUTH_STATE_TRIAL = 1;
	public static final int AUTH_STATE_INAPPPURCHASE = 2;
	public static final int AUTH_STATE_INAPPPURCHASE_CANCEL = 3;
}
