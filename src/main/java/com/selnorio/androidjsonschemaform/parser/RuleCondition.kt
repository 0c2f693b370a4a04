package com.selnorio.androidjsonschemaform.parser

/**
 * One rule of a prerequisite: the value of the field fieldName compared by operator with value.
 */
class RuleCondition(val fieldName: String, val operator: String, val value: String?)
