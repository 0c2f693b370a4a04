/*
 * Holds one organization and one project together as a DBFlow BaseModel, whose getters and setters
 * read and write the two package-visible fields directly with no null checks.
 */
package com.dordevia.socodevi.data.database.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public final class OrganizationModel_ProjectModel extends BaseModel {
    OrganizationModel organizationModel;

    ProjectModel projectModel;

    public final OrganizationModel getOrganizationModel() {
        return organizationModel;
    }

    public final ProjectModel getProjectModel() {
        return projectModel;
    }

    public final void setOrganizationModel(OrganizationModel value) {
        organizationModel = value;
    }

    public final void setProjectModel(ProjectModel value) {
        projectModel = value;
    }
}
