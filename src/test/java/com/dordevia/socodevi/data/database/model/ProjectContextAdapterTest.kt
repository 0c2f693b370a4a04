/*
 * Checks the Moshi adapter for ProjectContext: a known name reads as its constant, an unknown name
 * reads as ALL instead of failing, and writing a constant gives its quoted name.
 */
package com.dordevia.socodevi.data.database.model

import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProjectContextAdapterTest {
    /**
     * Only ProjectContextAdapter is registered, so the results come from it and not from Moshi's
     * built-in enum handling.
     */
    private val adapter = Moshi.Builder().add(ProjectContextAdapter()).build().adapter(ProjectContext::class.java)

    @Test
    fun knownNamesMapToTheirContextAndUnknownOnesToAll() {
        assertEquals(ProjectContext.IMPACTCOOP, adapter.fromJson("\"IMPACTCOOP\""))
        assertEquals(ProjectContext.ALL, adapter.fromJson("\"SOMETHING_ELSE\""))
        assertEquals("\"DORDEVIA\"", adapter.toJson(ProjectContext.DORDEVIA))
    }
}
