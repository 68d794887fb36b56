/*
 * Stand-in for the publishing server's SDK (not served by any registry): a panel action of the
 * settings panel.
 */
package com.velvilia.pubserver.comet.entity.setting;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometSettingPanelScript")
@XmlType(name = "cometSettingPanelScript")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometSettingPanelScript extends CometScript {

	private static final long serialVersionUID = 1L;
}
