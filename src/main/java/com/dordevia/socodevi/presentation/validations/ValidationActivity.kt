/*
 * Hosts the validations list screen. It places a ValidationFragment in its layout and, as that
 * fragment's OnSelectedListener, opens ValidationFormActivity for the form the user taps. The up
 * arrow it enables is handled by the fragment, which calls onBackPressed.
 */
package com.dordevia.socodevi.presentation.validations

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.ValidationFormModel
import com.dordevia.socodevi.presentation.validationform.ValidationFormActivity

class ValidationActivity : AppCompatActivity(), ValidationFragment.OnSelectedListener {

    override fun onValidationSelected(entity: ValidationFormModel) {
        val intent = ValidationFormActivity.createIntent(this, entity)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_validations)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val transaction = supportFragmentManager.beginTransaction()
        // This runs on every onCreate, including recreation, and replace keeps only one fragment
        // in mainContent.
        transaction.replace(R.id.mainContent, ValidationFragment.createFragment())
        transaction.commit()
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, ValidationActivity::class.java)
    }
}
