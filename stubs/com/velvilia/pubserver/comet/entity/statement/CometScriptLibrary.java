/*
 * Stand-in for the publishing server's SDK (not served by any registry): a cScript library, the
 * include file other scripts of a Comet project include.
 */
package com.velvilia.pubserver.comet.entity.statement;

import com.velvilia.pubserver.comet.entity.CometEntity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The library's code is the statement of {@link CometEntity}.
 */
@XmlRootElement(name = "cometScriptLibrary")
@XmlType(name = "cometScriptLibrary")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometScriptLibrary extends CometEntity {

	private static final long serialVersionUID = 1L;
}
