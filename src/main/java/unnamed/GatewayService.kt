package unnamed

import com.dordevia.socodevi.data.api.model.AuthenticationModel
import com.dordevia.socodevi.data.api.model.CategoryModel
import com.dordevia.socodevi.data.api.model.EntityServerIdModel
import com.dordevia.socodevi.data.api.model.FormData
import com.dordevia.socodevi.data.api.model.FullProjectModel
import com.dordevia.socodevi.data.api.model.ManagementToolFormRequest
import com.dordevia.socodevi.data.api.model.RawDataFormRequest
import com.dordevia.socodevi.data.api.model.RegisterModel
import com.dordevia.socodevi.data.api.model.RegisterUploadModel
import com.dordevia.socodevi.data.api.model.SessionInfoModel
import com.dordevia.socodevi.data.api.model.TrainingModel
import com.dordevia.socodevi.data.api.model.UserModel
import com.dordevia.socodevi.data.database.model.FormModel
import com.dordevia.socodevi.data.database.model.OrganizationModel
import com.dordevia.socodevi.data.database.model.ProjectModel
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The backend's API, relative to the base URL. Every call but authenticate carries the user's token
 * (AuthHeaderInterceptor); an HTTP error status fails the stream with NetworkException.
 */
interface GatewayService {

    @POST("v2/auth/login/")
    fun authenticate(@Body user: UserModel): Single<AuthenticationModel>

    @GET("projects/")
    fun getProjects(): Single<List<ProjectModel>>

    /** Every project with its categories, their forms and entities (offline download). */
    @GET("projects/full/")
    fun getFullProjects(): Single<List<FullProjectModel>>

    /** projectId is the project's code. */
    @GET("projects/{projectId}/organizations/")
    fun getOrganizations(@Path("projectId") projectId: String): Single<List<OrganizationModel>>

    /** The organization's management tools form (type 1). */
    @GET("organizations/{organizationId}/management-tools/")
    fun getManagementToolsForm(@Path("organizationId") organizationId: String): Single<FormModel>

    /** The organization's raw data form (type 0). */
    @GET("organizations/{organizationId}/raw-data/")
    fun getRawDataForm(@Path("organizationId") organizationId: String): Single<FormModel>

    /** Stores the month's management tools and answers the form for that month. */
    @POST("forms/management-tools/")
    fun postManagementToolForm(@Body request: ManagementToolFormRequest): Single<FormModel>

    /** Stores the month's raw data and answers the form for that month. */
    @POST("forms/raw-data/")
    fun postRawDataForm(@Body request: RawDataFormRequest): Single<FormModel>

    /**
     * The categories under the parent category, each with its entities under the parent entity;
     * without parents, the families.
     */
    @GET("projects/{projectId}/categories/")
    fun getCategories(@Path("projectId") projectId: Long,
                      @Query("parent_category") parentCategoryCode: String?,
                      @Query("parent_entity") parentEntityServerId: String?): Flowable<List<CategoryModel>>

    @DELETE("categories/{categoryCode}/entities/{serverId}/")
    fun deleteEntity(@Path("categoryCode") categoryCode: String, @Path("serverId") serverId: String): Completable

    /** The category's JSON-schema form as text, with the entity's answers when one is named. */
    @GET("projects/{projectId}/categories/{categoryCode}/form/")
    fun fetchJsonForm(@Path("projectId") projectId: Long,
                      @Path("categoryCode") categoryCode: String,
                      @Query("entity") entityServerId: String?): Single<String>

    /** Creates the entity (or updates the one named) from the form's answers. */
    @POST("projects/{projectId}/categories/{categoryCode}/entities/")
    fun sendFormData(@Path("projectId") projectId: Long,
                     @Path("categoryCode") categoryCode: String,
                     @Query("entity") entityServerId: String?,
                     @Query("parent") parentServerId: String?,
                     @Query("hidden") isHidden: Boolean,
                     @Query("group") groupId: Long?,
                     @Body formData: FormData): Single<EntityServerIdModel>

    /** Validates the entity's answers (the form formId). */
    @POST("projects/{projectId}/categories/{categoryCode}/validations/")
    fun sendEntityValidation(@Path("projectId") projectId: Long,
                             @Path("categoryCode") categoryCode: String,
                             @Query("entity") entityServerId: String?,
                             @Query("parent") parentServerId: String?,
                             @Query("public") isPublic: Boolean,
                             @Query("group") groupId: Long?,
                             @Query("form") formId: String?,
                             @Body data: FormData): Single<EntityServerIdModel>

    @GET("projects/{projectId}/registers/")
    fun getRegisters(@Path("projectId") projectId: Long): Single<List<RegisterModel>>

    /** Stores the participants' answers of the register. */
    @POST("projects/{projectId}/registers/{registerId}/")
    fun sendRegister(@Path("projectId") projectId: Long,
                     @Path("registerId") registerId: Long,
                     @Body register: RegisterUploadModel): Completable

    /** The trainings of every project. */
    @GET("trainings/")
    fun getTrainings(): Single<List<TrainingModel>>

    @GET("projects/{projectId}/trainings/")
    fun getTrainings(@Path("projectId") projectId: Long): Single<List<TrainingModel>>

    /** Stores a session's attendance, comment, answers and photos. */
    @POST("sessions/")
    fun sendSessionInfo(@Body session: SessionInfoModel): Completable
}
