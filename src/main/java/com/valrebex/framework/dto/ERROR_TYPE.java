/*
 * Failure kinds that an OperationResult can carry as its error info.
 */
package com.valrebex.framework.dto;

public enum ERROR_TYPE{

	INTERNAL_ERROR, NETWORK_ERROR, NO_FILL;

}
