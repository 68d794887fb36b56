/*
 * Stand-in for the publishing server's SDK (not served by any registry): a document event script,
 * run by the Comet plug-in on events of an InDesign document.
 */
package com.velvilia.pubserver.comet.entity.document;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometDocumentEventScript")
@XmlType(name = "cometDocumentEventScript")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometDocumentEventScript extends CometScript {

	private static final long serialVersionUID = 1L;
}
