/*
 * Stand-in for the cScript analyzer library (not served by any registry): names a script text.
 */
package com.velvilia.cscriptanalyzer.cscript;

import java.util.Objects;

/**
 * A script text named as an include directive names it (e.g. "lib.h"), with its type. Two
 * CScripts are equal when name and type are.
 */
public class CScript {

	private final String name;
	private final CScriptType type;

	public CScript(String name, CScriptType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	/**
	 * The name as the include directive writes it, folders included.
	 */
	public String getFullName() {
		return name;
	}

	public CScriptType getType() {
		return type;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CScript)) {
			return false;
		}
		CScript other = (CScript) obj;
		return name.equals(other.name) && type == other.type;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, type);
	}

	@Override
	public String toString() {
		return type + ":" + name;
	}
}
