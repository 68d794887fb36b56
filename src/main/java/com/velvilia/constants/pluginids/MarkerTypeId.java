package com.velvilia.constants.pluginids;

public enum MarkerTypeId {
	/**
	 * Each id extends its parent's id, so LOAD_CSCRIPT_PROBLEM is
	 * "com.velvilia.ison.marker.problem.cscript.load". A parent must be declared above its children.
	 */
	BASE(IsonIdentifiers.ISON_BUNDLE_NAME+".marker"),
	PROBLEM(BASE.id+".problem"),
		CSCRIPT_PROBLEM(PROBLEM.id+".cscript"),
			LOAD_CSCRIPT_PROBLEM(CSCRIPT_PROBLEM.id+".load"),
			SYNC_CSCRIPT_PROBLEM(CSCRIPT_PROBLEM.id+".sync"),
			STORE_CSCRIPT_PROBLEM(CSCRIPT_PROBLEM.id+".store");

	
	public final String id;
	
	private MarkerTypeId(String id) {
		this.id=id;
	}
}
