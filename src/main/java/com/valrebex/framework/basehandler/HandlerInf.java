package com.valrebex.framework.basehandler;

import com.valrebex.framework.dto.OperationResult;

/**
 * This interface will send the response from the server back to AsyncTask
 * 
 */
public interface HandlerInf {

	/**
	 * method to pass the operation result to the application controller
	 * 
	 * @param operationResult
	 */
	void handleResponse(OperationResult operationResult);
}
