/*
 * Checked exception that carries only a message, with no cause.
 */
package com.talratra.ionut.bizzy.utils.plan;

public class ExportPDFException extends Exception {

	public ExportPDFException(String message) {
		super(message);
	}
	
}
