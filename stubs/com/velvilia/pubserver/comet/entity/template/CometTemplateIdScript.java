/*
 * Stand-in for the publishing server's SDK (not served by any registry): a template id script,
 * which computes the id of the template to use.
 */
package com.velvilia.pubserver.comet.entity.template;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometTemplateIdScript")
@XmlType(name = "cometTemplateIdScript")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometTemplateIdScript extends CometScript {

	private static final long serialVersionUID = 1L;
}
