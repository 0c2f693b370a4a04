/*
 * Holds one instance of each service for the component's lifetime and builds a new presenter from
 * those services on every inject call. A component is only made through builder(). Both the
 * preferences module and the app module must be set before build(), and build() creates the
 * network module itself. The constructor runs the property initializers from top to bottom, so
 * each service can take the services declared above it. The order runs from preferences to
 * storage, then conversion, then network, and ends with the repositories and the worker factory.
 */
package unnamed

import com.dordevia.socodevi.App
import com.dordevia.socodevi.AppWorkConfigSetter
import com.dordevia.socodevi.presentation.forms.FormsActivity
import com.dordevia.socodevi.presentation.forms.FormsPresenter
import com.dordevia.socodevi.presentation.impactcoopselection.ImpactcoopSelectionActivity
import com.dordevia.socodevi.presentation.impactcoopselection.ImpactcoopSelectionPresenter
import com.dordevia.socodevi.presentation.performcoopselection.DordeviaActivity
import com.dordevia.socodevi.presentation.performcoopselection.DordeviaPresenter
import com.dordevia.socodevi.presentation.sync.SyncActivity
import com.dordevia.socodevi.presentation.sync.SyncPresenter
import com.dordevia.socodevi.presentation.choice.ChoiceActivity
import com.dordevia.socodevi.presentation.choice.ChoicePreferenceBinder
import com.dordevia.socodevi.presentation.choice.ChoicePresenter
import com.dordevia.socodevi.presentation.login.LoginActivity
import com.dordevia.socodevi.presentation.login.LoginPresenter
import com.dordevia.socodevi.presentation.datacollectionform.DataCollectionFormActivity
import com.dordevia.socodevi.presentation.datacollectionform.DataCollectionFormPresenter
import com.dordevia.socodevi.presentation.datacollectionsync.DataCollectionSyncActivity
import com.dordevia.socodevi.presentation.datacollectionsync.DataCollectionSyncPresenter
import com.dordevia.socodevi.presentation.registerform.RegisterFormActivity
import com.dordevia.socodevi.presentation.registerform.RegisterFormPresenter
import com.dordevia.socodevi.presentation.registerform.RegisterFormState
import com.dordevia.socodevi.presentation.registers.RegisterFragment
import com.dordevia.socodevi.presentation.registers.RegisterPresenter
import com.dordevia.socodevi.presentation.registersync.RegisterSyncActivity
import com.dordevia.socodevi.presentation.registersync.RegisterSyncPresenter
import com.dordevia.socodevi.presentation.session.SessionActivity
import com.dordevia.socodevi.presentation.session.SessionPresenter
import com.dordevia.socodevi.presentation.trainingdetails.TrainingDetailsActivity
import com.dordevia.socodevi.presentation.trainingdetails.TrainingDetailsPresenter
import com.dordevia.socodevi.presentation.trainings.TrainingFragment
import com.dordevia.socodevi.presentation.trainings.TrainingPresenter
import com.dordevia.socodevi.presentation.trainingsync.TrainingSyncActivity
import com.dordevia.socodevi.presentation.trainingsync.TrainingSyncPresenter
import com.dordevia.socodevi.presentation.validationform.ValidationFormActivity
import com.dordevia.socodevi.presentation.validationform.ValidationFormPresenter
import com.dordevia.socodevi.presentation.validations.ValidationFragment
import com.dordevia.socodevi.presentation.validations.ValidationPresenter

/**
 * The component, written by hand: the services are built once, here, through AppModule, PreferencesModule
 * and NetworkModule; each inject builds the target's presenter anew from them (an activity through
 * PresenterInjector, a fragment by assigning its presenter; other injected fields are assigned alike).
 */
class DaggerMainComponent private constructor(preferencesModule: PreferencesModule, appModule: AppModule, networkModule: NetworkModule) : MainComponent {

    /**
     * The context comes from ContextFactory, given the preferences module. Only the auth
     * interceptor and ChoicePresenter use it.
     */
    private val context = ContextFactory.provideContext(preferencesModule)
    /**
     * The same preferences instance feeds sharedPreferenceService, the auth interceptor and
     * ChoicePreferenceBinder.
     */
    private val sharedPreferences = preferencesModule.providePreferences()
    private val sharedPreferenceService = preferencesModule.provideCoreSettings(sharedPreferences)
    /**
     * Only DataCollectionFormPresenter receives this value.
     */
    private val fallbackString = preferencesModule.provideFallbackString()
    private val dbFlowService = appModule.createDbFlowService()
    private val fileService = appModule.createFileService()
    /**
     * Takes dbFlowService and fileService, so it must stay below both of them.
     */
    private val dataConverter = appModule.createDataConverter(dbFlowService, fileService)
    private val moshi = appModule.createMoshi()
    /**
     * The client is given an AuthHeaderInterceptor built from the shared preferences and the
     * context declared above.
     */
    private val httpClient = networkModule.provideHttpClient(AuthHeaderInterceptor(sharedPreferences, context))
    /**
     * Combines the client, the base URL from the same network module and the Moshi instance built
     * just above.
     */
    private val gatewayService = networkModule.provideGatewayService(httpClient, networkModule.provideBaseUrl(), moshi)
    /**
     * CategoriesPresenter and CategoryFamilyPresenter share this one repository.
     */
    private val categoryRepository = appModule.createRepository(gatewayService, dbFlowService, fileService, dataConverter)
    /**
     * Built here directly rather than through a module. DataCollectionFormPresenter and
     * ValidationFormPresenter share it.
     */
    private val formRepository = FormRepository(gatewayService, dbFlowService, fileService)
    /**
     * FormsPresenter, ManagementToolsFormPresenter and RawDataFormPresenter all receive this same
     * TextHolder.
     */
    private val textHolder = TextHolder()
    /**
     * Built last because it needs the storage, gateway and converter services. It is handed to the
     * app only in inject(app).
     */
    private val workerFactory = appModule.createWorkerFactory(dbFlowService, gatewayService, dataConverter)

    override fun inject(app: App) = AppWorkConfigSetter.setWorkerFactory(app, workerFactory)

    /**
     * This presenter is built with none of the shared services.
     */
    override fun inject(activity: DordeviaActivity) = PresenterInjector.injectPresenter(activity, DordeviaPresenter())

    override fun inject(activity: FormsActivity) =
        PresenterInjector.injectPresenter(activity, FormsPresenter(dbFlowService, gatewayService, textHolder))

    override fun inject(activity: SyncActivity) =
        PresenterInjector.injectPresenter(activity, SyncPresenter(dbFlowService, gatewayService))

    /**
     * Each fragment gets its presenter assigned directly rather than through PresenterInjector.
     * Injecting the same fragment again replaces its presenter with a new one.
     */
    override fun inject(fragment: ProjectFragment) {
        fragment.presenter = ProjectsPresenter(gatewayService, dbFlowService)
    }

    /**
     * ProjectFormsFragment gets an OrganizationPresenter.
     */
    override fun inject(fragment: ProjectFormsFragment) {
        fragment.presenter = OrganizationPresenter(gatewayService, dbFlowService)
    }

    override fun inject(fragment: ManagementToolsFragment) {
        fragment.presenter = ManagementToolsFormPresenter(gatewayService, dbFlowService, textHolder)
    }

    override fun inject(fragment: RawDataFragment) {
        fragment.presenter = RawDataFormPresenter(gatewayService, dbFlowService, textHolder)
    }

    override fun inject(activity: LoginActivity) =
        PresenterInjector.injectPresenter(activity, LoginPresenter(sharedPreferenceService, gatewayService))

    /**
     * Runs two steps: the presenter is injected first, then the activity's preferences are bound
     * to the shared preferences.
     */
    override fun inject(activity: ChoiceActivity) {
        PresenterInjector.injectPresenter(activity, ChoicePresenter(sharedPreferenceService, dbFlowService, gatewayService, dataConverter, context))
        ChoicePreferenceBinder.bindPreferences(activity, sharedPreferences)
    }

    override fun inject(activity: DataCollectionFormActivity) = PresenterInjector.injectPresenter(activity,
        DataCollectionFormPresenter(gatewayService, dbFlowService, formRepository, fileService, fallbackString))

    override fun inject(activity: DataCollectionSyncActivity) =
        PresenterInjector.injectPresenter(activity, DataCollectionSyncPresenter(gatewayService, dbFlowService, fileService))

    override fun inject(activity: ValidationFormActivity) =
        PresenterInjector.injectPresenter(activity, ValidationFormPresenter(gatewayService, dbFlowService, formRepository, fileService))

    override fun inject(fragment: ValidationFragment) {
        fragment.presenter = ValidationPresenter(dbFlowService)
    }

    override fun inject(activity: TrainingDetailsActivity) =
        PresenterInjector.injectPresenter(activity, TrainingDetailsPresenter(dbFlowService))

    override fun inject(activity: SessionActivity) =
        PresenterInjector.injectPresenter(activity, SessionPresenter(gatewayService, dbFlowService, fileService, dataConverter))

    override fun inject(activity: TrainingSyncActivity) =
        PresenterInjector.injectPresenter(activity, TrainingSyncPresenter(gatewayService, dbFlowService, fileService, dataConverter))

    override fun inject(fragment: TrainingFragment) {
        fragment.presenter = TrainingPresenter(gatewayService, dbFlowService, dataConverter)
    }

    override fun inject(fragment: CategoriesFragment) {
        fragment.presenter = CategoriesPresenter(categoryRepository, dbFlowService)
    }

    override fun inject(fragment: RegisterFragment) {
        fragment.presenter = RegisterPresenter(gatewayService, dbFlowService, dataConverter)
    }

    override fun inject(activity: RegisterFormActivity) =
        PresenterInjector.injectPresenter(activity, RegisterFormPresenter(gatewayService, dbFlowService, dataConverter))

    /**
     * Gets no presenter; only the storage service is assigned.
     */
    override fun inject(registerFormState: RegisterFormState) {
        registerFormState.dbFlowService = dbFlowService
    }

    override fun inject(activity: RegisterSyncActivity) =
        PresenterInjector.injectPresenter(activity, RegisterSyncPresenter(gatewayService, dbFlowService, dataConverter))

    override fun inject(fragment: FamilyFragment) {
        fragment.presenter = CategoryFamilyPresenter(categoryRepository, dbFlowService)
    }

    override fun inject(activity: ImpactcoopSelectionActivity) =
        PresenterInjector.injectPresenter(activity, ImpactcoopSelectionPresenter(dbFlowService))

    /**
     * Both module fields stay null until their setters are called. Each setter returns this
     * builder so the calls can be chained.
     */
    class Builder internal constructor() {
        private var preferencesModule: PreferencesModule? = null
        private var appModule: AppModule? = null

        fun preferencesModule(preferencesModule: PreferencesModule) = apply { this.preferencesModule = preferencesModule }

        fun appModule(appModule: AppModule) = apply { this.appModule = appModule }

        // checkNotNull throws IllegalStateException with the given message if either module is
        // missing. There is no setter for the network module; a new one is created on every build.
        // Each build therefore gives a new component with its own set of services.
        fun build(): MainComponent = DaggerMainComponent(
            checkNotNull(preferencesModule) { "preferencesModule must be set" },
            checkNotNull(appModule) { "appModule must be set" },
            NetworkModule())
    }

    companion object {
        /**
         * Lets Java callers write DaggerMainComponent.builder() without going through Companion.
         */
        @JvmStatic
        fun builder() = Builder()
    }
}
