/*
 * Stand-in for the publishing server's SDK (not served by any registry): a preview event script.
 */
package com.velvilia.pubserver.comet.entity.preview;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometPreviewEventScript")
@XmlType(name = "cometPreviewEventScript")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometPreviewEventScript extends CometScript {

	private static final long serialVersionUID = 1L;
}
