/*
 * Stand-in for the publishing server's SDK (not served by any registry): a panel action of the
 * preview panel.
 */
package com.velvilia.pubserver.comet.entity.preview;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometPreviewPanelScript")
@XmlType(name = "cometPreviewPanelScript")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometPreviewPanelScript extends CometScript {

	private static final long serialVersionUID = 1L;
}
