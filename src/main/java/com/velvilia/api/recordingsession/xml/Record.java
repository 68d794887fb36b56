/*
 * Maps one record XML element through JAXB. The method name and execution time are required
 * attributes, and the result is an optional attribute. Each parameter child element becomes one
 * MethodeParameter in the list. All values stay as plain strings, and nothing here parses or
 * checks them.
 */
package com.velvilia.api.recordingsession.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB read and write the fields directly, so the getters and setters below
 * take no part in binding. The empty propOrder leaves the order of child elements unspecified.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
})
@XmlRootElement(name = "record")
public class Record
{

    @XmlAttribute(name = "name", required = true)
    protected String methodeName;

    @XmlAttribute(name = "execution-time", required = true)
    protected String executionTime;

    @XmlAttribute(name = "result")
    protected String result;

    @XmlElement(name = "parameter", required = true)
    protected List<MethodeParameter> parametes;

    public String getMethodeName()
    {
        return methodeName;
    }

    public void setMethodeName(String methodeName)
    {
        this.methodeName = methodeName;
    }

    public List<MethodeParameter> getParametes()
    {
        return parametes;
    }

    public void setParametes(List<MethodeParameter> parametes)
    {
        this.parametes = parametes;
    }

    public String getExecutionTime()
    {
        return executionTime;
    }

    public void setExecutionTime(String executionTime)
    {
        this.executionTime = executionTime;
    }

    public String getResult()
    {
        return result;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

}
