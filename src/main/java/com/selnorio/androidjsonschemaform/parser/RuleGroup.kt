/*
 * Holds a combinator string and a list of rules, set at construction and read back through two
 * getters.
 */
package com.selnorio.androidjsonschemaform.parser

class RuleGroup(id: String, combinator: String, rules: List<Any>) {
    private val rules: List<Any>
    private var combinator: String
    fun getRules(): List<Any> {
        return rules
    }

    fun getCombinator(): String {
        return combinator
    }

    init {
        this.rules = rules
        this.combinator = combinator
    }
}
