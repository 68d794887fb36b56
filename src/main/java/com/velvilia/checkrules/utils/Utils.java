/*
 * Converts plugin-method descriptions from the server plugin model into the web-service (ison)
 * types, and copies check results from the ison type back into the server check type. It also
 * holds three enums for check rule statuses, result object kinds and parameter kinds.
 * convertPluginMethod drives the conversion and passes log settings, the method type and each
 * parameter to private helpers. The class keeps no state and cannot be instantiated.
 */
package com.velvilia.checkrules.utils;

import com.velvilia.pubserver.check.CheckResult;
import com.velvilia.pubserver.webservices.ison.LogLevel;
import com.velvilia.pubserver.webservices.ison.MethodLogSettings;
import com.velvilia.pubserver.webservices.ison.MethodParameter;
import com.velvilia.pubserver.webservices.ison.MethodType;
import com.velvilia.pubserver.webservices.ison.PluginMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Utils {

    /**
     * Each constant carries a display label, which getStatus returns.
     */
    public enum CheckRuleStatus {
        UNKNOWN("Unknown"),
        OK("Ok"),
        WARNING("Warning"),
        ERROR("Error");
        final String status;
        public String getStatus() {
            return status;
        }

        private CheckRuleStatus(String status) {
            this.status = status;
        }
    }
    /**
     * Each constant carries a display label, which getType returns.
     */
    public enum ResultObjectType {
        ENTITYMODEL("Entity Model"),
        ENTITY("Entity"),
        DATAPROVIDER("Data Provider"),
        PLACEHOLDER("Placeholder"),
        SCRIPTEXAMPLE("cScript Example"),
        PANELACTION("cScript Panel"),
        COMETPROJECT("Comet Project"),
        CONFIGFILE("Config File"),
        PLUGIN("Java Plug-In"),
        METHOD("Java Plug-In Method"),
        METHODPARAMETER("Method Parameter"),
        CONTEXT("Context");
        final String type;
        public String getType() {
            return type;
        }
        private ResultObjectType(String type) {
            this.type = type;
        }
    };
    /**
     * These constants have no labels, and SESSION has no counterpart in ResultObjectType.
     */
    public enum CheckRulesParamTypes {
        ENTITYMODELS,
        ENTITIES,
        DATAPROVIDERS,
        PLACEHOLDERS,
        SCRIPTEXAMPLES,
        PANELACTIONS,
        COMETPROJECTS,
        CONFIGFILES,
        PLUGINS,
        METHODS,
        METHODPARAMETERS,
        CONTEXTS,
        SESSION
    };
    private Utils() {
        // private constructor.. no objects of this class
    }

    /**
     * Returns null for null input. A null method type stays null and null log settings stay null,
     * but parameters and log levels go through their own null rules.
     */
    public static PluginMethod convertPluginMethod(
            com.velvilia.pubserver.plugin.PluginMethod pluginMethod) {
        if (pluginMethod == null)
            return null;
        PluginMethod pm = new PluginMethod();
        pm.setDescription(pluginMethod.getDescription());
        pm.setLabel(pluginMethod.getLabel());
        pm.setLog(convertMethodLogSettings(pluginMethod.getLog()));
        pm.setMethodName(pluginMethod.getMethodName());
        // Parameters are appended to the list the new object already returns from getParameters
        // rather than set. They are added only when that list is non-null and the source list is
        // non-empty, so an empty source leaves the target list untouched.
        if ((pm.getParameters() != null && pluginMethod.getParameters() != null)
                && !pluginMethod.getParameters().isEmpty())
            pm.getParameters().addAll(
                    convertMethodParamatersList(pluginMethod.getParameters()));
        pm.setPluginMappedName(pluginMethod.getPluginMappedName());
        pm.setReturnType(pluginMethod.getReturnType());
        pm.setType(convertPluginMethodType(pluginMethod.getType()));
        return pm;
    }

    private static MethodType convertPluginMethodType(
            com.velvilia.pubserver.plugin.PluginMethod.MethodType type) {
        if (type == null)
            return null;
        // Maps by constant name, so both enums must declare the same names. A name missing on the
        // ison side makes valueOf throw IllegalArgumentException.
        return MethodType.valueOf(type.name());
    }

    private static List<MethodParameter> convertMethodParamatersList(
            List<com.velvilia.pubserver.plugin.PluginMethod.Parameter> parameters) {
        if (parameters == null)
            return null;
        List<MethodParameter> result = new ArrayList<MethodParameter>();
        for (com.velvilia.pubserver.plugin.PluginMethod.Parameter parameter : parameters)
            result.add(convertParameters(parameter));
        return result;
    }

    private static MethodParameter convertParameters(
            com.velvilia.pubserver.plugin.PluginMethod.Parameter parameter) {
        if (parameter == null)
            return null;
        MethodParameter p = new MethodParameter();
        p.setDefaultValue(parameter.getDefaultValue());
        p.setDescription(parameter.getDescription());
        // On the source side the values are an array, and they are appended to the target's list.
        // A null or zero-length array adds nothing.
        if (p.getListOfValues() != null && parameter.getListOfValues() != null
                && parameter.getListOfValues().length > 0)
            p.getListOfValues().addAll(Arrays.asList(parameter.getListOfValues()));
        p.setName(parameter.getName());
        p.setType(parameter.getType());
        return p;
    }

    private static MethodLogSettings convertMethodLogSettings(
            com.velvilia.pubserver.plugin.PluginMethod.LogSettings log) {
        if (log == null)
            return null;
        MethodLogSettings ls = new MethodLogSettings();
        ls.setCall(convertLogLevel(log.getCall()));
        ls.setConstants(convertLogLevel(log.getConstants()));
        ls.setExceptions(convertLogLevel(log.getExceptions()));
        ls.setLabel(log.getLabel());
        ls.setParameters(convertLogLevel(log.getParameters()));
        ls.setResult(convertLogLevel(log.getResult()));
        return ls;
    }

    private static LogLevel convertLogLevel(
            com.velvilia.pubserver.plugin.PluginMethod.LogLevel logLevel) {
        // A missing level maps to OFF rather than null. Unlike the method type, every level in
        // converted log settings is therefore non-null.
        if (logLevel == null)
            return LogLevel.OFF;
        return LogLevel.valueOf(logLevel.name());
    }

    public static CheckResult convertCheckResult(
            com.velvilia.pubserver.webservices.ison.CheckResult checkResult) {
        // No null check: a null argument throws NullPointerException. Status, status description,
        // path, summary and plugin mapped name are carried over.
        CheckResult newCheckResult = new CheckResult();
        newCheckResult.setStatus(checkResult.getStatus());
        newCheckResult.setStatusDescription(checkResult.getStatusDescription());
        newCheckResult.setPath(checkResult.getPath());
        newCheckResult.setSummary(checkResult.getSummary());
        newCheckResult.setPluginMappedName(checkResult.getPluginMappedName());
        return newCheckResult;
    }
}
