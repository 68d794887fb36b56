/*
 * Stand-in for the publishing server's SDK (not served by any registry): the script that inserts a
 * page template.
 */
package com.velvilia.pubserver.comet.entity.pagetemplate;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometPageTemplateInsertScript")
@XmlType(name = "cometPageTemplateInsertScript")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometPageTemplateInsertScript extends CometScript {

	private static final long serialVersionUID = 1L;
}
