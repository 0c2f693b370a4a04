/*
 * Declares the DBFlow database's name and version, and the definition that builds it from a
 * DatabaseHolder by adding one model adapter per table. The object's constants feed both the
 * @Database annotation and the definition's getters, so changing NAME or VERSION in one place
 * keeps the two in step. GeneratedDatabaseHolder constructs the definition, which takes no other
 * setup.
 */
package com.dordevia.socodevi.data.database

import com.dordevia.socodevi.data.database.model.ActionModel_Table
import com.dordevia.socodevi.data.database.model.ActionRegisterModel_Table
import com.dordevia.socodevi.data.database.model.ActionTrainingModel_Table
import com.dordevia.socodevi.data.database.model.AuthenticationModelDb_Table
import com.dordevia.socodevi.data.database.model.AuthenticationModelGroup_Table
import com.dordevia.socodevi.data.database.model.CategorieModel_Table
import com.dordevia.socodevi.data.database.model.CategoryModelDb_Table
import com.dordevia.socodevi.data.database.model.EntityModelDb_Table
import com.dordevia.socodevi.data.database.model.FormModel_Table
import com.dordevia.socodevi.data.database.model.GroupModel_Table
import com.dordevia.socodevi.data.database.model.IndicatorModel_Table
import com.dordevia.socodevi.data.database.model.ManagementToolsValueModel_Table
import com.dordevia.socodevi.data.database.model.OrganizationModel_ProjectModel_Table
import com.dordevia.socodevi.data.database.model.OrganizationModel_Table
import com.dordevia.socodevi.data.database.model.ParticipantModelDb_Table
import com.dordevia.socodevi.data.database.model.PeremptionModelDb_Table
import com.dordevia.socodevi.data.database.model.ProjectCategoryForm_Table
import com.dordevia.socodevi.data.database.model.ProjectModel_Table
import com.dordevia.socodevi.data.database.model.RawDataValueModel_Table
import com.dordevia.socodevi.data.database.model.RegisterModelDb_ParticipantModelDb_Table
import com.dordevia.socodevi.data.database.model.RegisterModelDb_Table
import com.dordevia.socodevi.data.database.model.RegisterParticipantForm_Table
import com.dordevia.socodevi.data.database.model.SessionModelDb_ParticipantModelDb_Table
import com.dordevia.socodevi.data.database.model.SessionModelDb_Table
import com.dordevia.socodevi.data.database.model.TrainingModelDb_ParticipantModelDb_Table
import com.dordevia.socodevi.data.database.model.TrainingModelDb_Table
import com.dordevia.socodevi.data.database.model.ValidationFormModel_Table
import com.raizlabs.android.dbflow.annotation.Database
import com.raizlabs.android.dbflow.config.DatabaseDefinition
import com.raizlabs.android.dbflow.config.DatabaseHolder

/**
 * The app's database: every model's @Table names it. Version 1, no migrations; the file is
 * NAME + ".db".
 */
@Database(name = AppDatabase.NAME, version = AppDatabase.VERSION)
object AppDatabase {
    const val NAME = "fieldapp_database"
    /**
     * Also a compile-time constant for the annotation. getDatabaseVersion returns this same value,
     * so the annotation and the definition cannot disagree.
     */
    const val VERSION = 1
}

/**
 * The definition of AppDatabase with all 27 table adapters, registered with the holder when
 * FlowManager.init runs. The tables are created in this order when the database file is new.
 */
class AppDatabase_Database(holder: DatabaseHolder) : DatabaseDefinition() {
    /**
     * Every adapter is added while the constructor runs, so the holder already has the whole
     * database by the time the constructor returns to GeneratedDatabaseHolder.
     */
    init {
        // This adapter, and the ones for ActionRegisterModel, ActionTrainingModel and
        // SessionModelDb, also receive the holder. GeneratedDatabaseHolder puts its Date converter
        // in before constructing this definition, so that holder already has the converter here.
        addModelAdapter(ActionModel_Table(holder, this), holder)
        addModelAdapter(ActionRegisterModel_Table(holder, this), holder)
        addModelAdapter(ActionTrainingModel_Table(holder, this), holder)
        // These adapters need only the definition. The holder still goes to addModelAdapter, which
        // registers each adapter both here and with the holder.
        addModelAdapter(AuthenticationModelDb_Table(this), holder)
        addModelAdapter(AuthenticationModelGroup_Table(this), holder)
        addModelAdapter(CategorieModel_Table(this), holder)
        addModelAdapter(CategoryModelDb_Table(this), holder)
        addModelAdapter(EntityModelDb_Table(this), holder)
        addModelAdapter(FormModel_Table(this), holder)
        addModelAdapter(GroupModel_Table(this), holder)
        addModelAdapter(IndicatorModel_Table(this), holder)
        addModelAdapter(ManagementToolsValueModel_Table(this), holder)
        addModelAdapter(OrganizationModel_Table(this), holder)
        // A join table between organizations and projects. The other names with two models joined
        // by an underscore are likewise link tables, each with its own adapter.
        addModelAdapter(OrganizationModel_ProjectModel_Table(this), holder)
        addModelAdapter(ParticipantModelDb_Table(this), holder)
        addModelAdapter(PeremptionModelDb_Table(this), holder)
        addModelAdapter(ProjectCategoryForm_Table(this), holder)
        addModelAdapter(ProjectModel_Table(this), holder)
        addModelAdapter(RawDataValueModel_Table(this), holder)
        addModelAdapter(RegisterModelDb_Table(this), holder)
        addModelAdapter(RegisterModelDb_ParticipantModelDb_Table(this), holder)
        addModelAdapter(RegisterParticipantForm_Table(this), holder)
        addModelAdapter(SessionModelDb_Table(holder, this), holder)
        addModelAdapter(SessionModelDb_ParticipantModelDb_Table(this), holder)
        addModelAdapter(TrainingModelDb_Table(this), holder)
        addModelAdapter(TrainingModelDb_ParticipantModelDb_Table(this), holder)
        addModelAdapter(ValidationFormModel_Table(this), holder)
    }

    /**
     * Links this definition back to the annotated AppDatabase object, the class named by the
     * generated table adapters.
     */
    override fun getAssociatedDatabaseClassFile(): Class<*> = AppDatabase::class.java

    /**
     * Returns the same NAME the annotation uses. Per the doc comment above, the file on disk is
     * this name plus ".db".
     */
    override fun getDatabaseName(): String = AppDatabase.NAME

    /**
     * Returns VERSION unchanged. No migration is registered in this definition.
     */
    override fun getDatabaseVersion(): Int = AppDatabase.VERSION
}
