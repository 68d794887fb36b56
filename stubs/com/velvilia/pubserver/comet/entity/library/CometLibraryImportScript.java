/*
 * Stand-in for the publishing server's SDK (not served by any registry): the script that imports a
 * library.
 */
package com.velvilia.pubserver.comet.entity.library;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometLibraryImportScript")
@XmlType(name = "cometLibraryImportScript")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometLibraryImportScript extends CometScript {

	private static final long serialVersionUID = 1L;
}
