/*
 * Stand-in for the cScript analyzer library (not served by any registry): source of included script texts.
 */
package com.velvilia.cscriptanalyzer.headerprovider;

import com.velvilia.cscriptanalyzer.cscript.CScript;

/**
 * Gives the text of a header an include directive names.
 */
public interface HeaderProvider {

	/**
	 * @return the header's script text, or null when there is no such header
	 * @throws HeaderProviderException when the header could not be read
	 */
	String getCodeOfCustomerHeader(CScript header) throws HeaderProviderException;
}
