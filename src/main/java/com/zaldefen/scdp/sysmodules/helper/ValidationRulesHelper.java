package com.zaldefen.scdp.sysmodules.helper;

/**
 * The class every script of DynamicJavaCodeHelper imports, and that "$M." in a script stands for.
 * The framework itself calls none of its members; an application adds the rule methods its
 * scripts call.
 */
public class ValidationRulesHelper {
}
